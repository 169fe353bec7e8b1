package com.galtato.ImageFilter;

/**
 * This filter acts as a blind, or venetian screen over the image.
 * 
 * Parameters:
 * Direction - direction of blinds (either horizontal or vertical).
 * Width - width of each blind in pixels.
 * Opacity - opacity of the filter (1 to 100, 100 means a totally opaque screen). 
 * Color - color to use for the blind.
 */

public class BlindFilter implements IImageFilter
{
    boolean _direct;
    int _width, _opacity, _color;

    /**
     * Width is raised to at least 2, because fDelta divides by _width - 1. Opacity is clamped to
     * 1..100.
     */
    public BlindFilter(boolean direct, int width, int opacity, int blindColor )
    {
        _direct = direct;
        _width = width < 2 ? 2 : width;
        _opacity = IImageFilter.Function.FClamp(opacity, 1, 100);

        _color = blindColor;
    }
    
    public Image process(Image imageIn) 
    {
    	for(int x=0; x< imageIn.getWidth(); x++)
        	for(int y=0; y< imageIn.getHeight(); y++)
        	{
        		int r = imageIn.getRComponent(x, y);
        		int g = imageIn.getGComponent(x, y);
        		int b = imageIn.getBComponent(x, y);
        		
        		int nMod = 0;
        		
        		if(_direct)
        		{
        			// When direct is true, the stripes run horizontally, because the alpha ramp
        			// follows y.
        			nMod = y % _width;
        		}
        		else if(_direct == false)
        		{
        			nMod = x % _width;
        		}
        		
        		// Alpha ramps up across each stripe. With width 10 and opacity 100, fDelta is
        		// 255/9 ≈ 28.3. So nMod 0 leaves the pixel unchanged, and nMod 9 gives a=255, the
        		// full blind color.
        		final double fDelta = 255.0 * (_opacity/100.0) / (_width - 1.0);
                 
                int a = IImageFilter.Function.FClamp0255( nMod * fDelta );
                 
                int colorR = (_color >> 16) & 0xFF;
                int colorG = (_color >> 8) & 0xFF;
                int colorB = (_color) & 0xFF;
                 
                if(a == 255) 
                {
                	imageIn.setPixelColor(x, y, colorR, colorG, colorB);
                }
                else if(a != 0)
                {
                	int t = 255 - a;
                	imageIn.setPixelColor(x, y, (colorR * a + r * t) / 255, (colorG * a + g * t) / 255, (colorB * a + b * t) / 255);
                }
        	}
        	
    	return imageIn;
    }
}
