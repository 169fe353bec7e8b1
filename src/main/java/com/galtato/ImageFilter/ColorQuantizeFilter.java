/*
 * Reduces each RGB channel to levels+1 evenly spaced values and writes them back into the same
 * image, which is returned.
 */
package com.galtato.ImageFilter;

/*
 * 
 * Color Quantize. This filter reduces the color count.
 * 
 */
public class ColorQuantizeFilter implements IImageFilter
{
	/**
	 * With 5 levels, the output values are 0, 51, 102, 153, 204 and 255.
	 */
	private float levels = 5.0f;
	
    public Image process(Image imageIn) 
    {   	 	
    	 
    	for(int x=0; x< imageIn.getWidth(); x++)
        	for(int y=0; y< imageIn.getHeight(); y++)
        	{
        		int r = imageIn.getRComponent(x, y);
        		int g = imageIn.getGComponent(x, y);
        		int b = imageIn.getBComponent(x, y);

        		// quantize 
        			float quanR = ((int)(r * 0.003921569f * levels) / levels) * 255.0f;
        			float quanG = ((int)(g * 0.003921569f * levels) / levels) * 255.0f;
        			float quanB = ((int)(b * 0.003921569f * levels) / levels) * 255.0f;

        			// The clamps only bound the float result before it is cast back to int.
        			if (quanR > 0xFF)
        				r = 0xFF;
        			else if (quanR < 0x0)
        				r = 0x0;
        			else
        				r = (int) quanR;

        			if (quanG > 0xFF)
        				g = 0xFF;
        			else if (quanG < 0x0)
        				g = 0x0;
        			else
        				g = (int) quanG;

        			if (quanB > 0xFF)
        				b = 0xFF;
        			else if (quanB < 0x0)
        				b = 0x0;
        			else
        				b = (int) quanB;


        		// set pixel color
        			imageIn.setPixelColor(x, y, r , g, b);
        	}
    	 
    	return imageIn;
    }
}
