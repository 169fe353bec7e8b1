package com.galtato.ImageFilter;

/*
 * 
 * Auto Adjust. This is a general purpose auto adjust filter,
 * works OK most of the time.
 * 
 * Parameters:
 * None. 
 * 
 */
public class AutoAdjustFilter implements IImageFilter
{
    /**
     * Order matters: histogram equalization runs at half strength first, then auto-levels runs at
     * half strength on its output.
     */
    public Image process(Image imageIn) 
    {
    	HistogramEqualFilter hee = new HistogramEqualFilter();
    	hee.ContrastIntensity = 0.5f;
    	Image image = hee.process(imageIn);
     
    	AutoLevelFilter ale = new AutoLevelFilter();
    	ale.Intensity = 0.5f;
    	
    	return ale.process(image);
    }
}
