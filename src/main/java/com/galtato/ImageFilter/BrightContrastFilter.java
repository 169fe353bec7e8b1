/*
 * Changes brightness, then contrast, on each pixel in place and returns the same image. Brightness
 * adds the offset bfi to every channel and clamps the result to 0..255. Contrast then scales each
 * channel's distance from 128 by a fixed-point factor and clamps again.
 */
package com.galtato.ImageFilter;

/*
 * 
 * Bright Contrast Filter. Changes image brightness and contrast.
 * 
 * Parameters:
 * Brightness - image brightness parameter. 
 * Contrast - image contrast parameter.
 * 
 */
public class BrightContrastFilter implements IImageFilter
{
	public float BrightnessFactor = 0.25f;
	public float ContrastFactor = 0f;

	@Override
	public Image process(Image imageIn) 
	{	    
		// Truncated toward zero, so the default 0.25 gives 63, not 64.
		int bfi = (int) (BrightnessFactor * 255.0f);
		float cf = ContrastFactor + 1.0f;
		cf *= cf;
		// This is a 17.15 fixed-point factor: 32768 stands for 1.0. The +1 makes the default
		// ContrastFactor 0 give exactly 32769, which the check below treats as "no contrast
		// change".
		int cfi = (int) (32768.0f * cf) + 1;

		for(int x=0; x< imageIn.getWidth(); x++)
			for(int y=0; y< imageIn.getHeight(); y++)
			{
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);

				int ri, gi, bi;

				// brightness
				if(bfi != 0)
				{
					ri = r + bfi;
					gi = g + bfi;
					bi = b + bfi;

					if (ri > 0xFF)
						r = 0xFF;
					else if (ri < 0x0)
						r = 0x0;
					else
						r = ri;

					if (gi > 0xFF)
						g = 0xFF;
					else if (gi < 0x0)
						g = 0x0;
					else
						g = gi;

					if (bi > 0xFF)
						b = 0xFF;
					else if (bi < 0x0)
						b = 0x0;
					else
						b = bi;
				}

				// contrast
				if(cfi != 32769)
				{
					ri = r - 0x80;
					gi = g - 0x80;
					bi = b - 0x80;

					//multiply by contrast and shift right by 15 bits
					ri = ri * cfi >> 15;
					gi = gi * cfi >> 15;
					bi = bi * cfi >> 15;

					//shift back around the midpoint
					ri += 0x80;
					gi += 0x80;
					bi += 0x80;

					if (ri > 0xFF)
						r = 0xFF;
					else if (ri < 0x0)
						r = 0x0;
					else
						r = ri;

					if (gi > 0xFF)
						g = 0xFF;
					else if (gi < 0x0)
						g = 0x0;
					else
						g = gi;

					if (bi > 0xFF)
						b = 0xFF;
					else if (bi < 0x0)
						b = 0x0;
					else
						b = bi;
				}

				imageIn.setPixelColor(x, y, r , g, b);
			}

		return imageIn;
	}
}
