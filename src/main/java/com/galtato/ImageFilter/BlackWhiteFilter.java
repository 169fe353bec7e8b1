package com.galtato.ImageFilter;

/*
 * 
 * BlackWhite Filter. This filter converts the image to black and white.
 * 
 * Parameters:
 * None. 
 * 
 */
public class BlackWhiteFilter implements IImageFilter
{  
    /**
     * Works in place and returns imageIn itself.
     */
    public Image process(Image imageIn) 
    {
        for(int x=0; x< imageIn.getWidth(); x++)
        	for(int y=0; y< imageIn.getHeight(); y++)
        	{
        		int r = imageIn.getRComponent(x, y);
        		int g = imageIn.getGComponent(x, y);
        		int b = imageIn.getBComponent(x, y);
        		
        		// The three weights sum to 1.0, so a pixel of 255,255,255 stays 255 and the result
        		// never exceeds one channel's range.
        		int corfinal = (int)(r * 0.3 + g * 0.59 + b * 0.11);
        		imageIn.setPixelColor(x, y, corfinal , corfinal, corfinal);
        	}
        	
    	return imageIn;
    }
}
