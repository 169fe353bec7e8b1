package com.galtato.ImageFilter;

/**
 * BlockPrint. This filter detects the edges and applies the
 * multiply blend mode to them, creating a block-print looking image.
 */

public class BlockPrintFilter implements IImageFilter
{

    public Image process(Image imageIn) 
    {
    	ParamEdgeDetectFilter pde = new ParamEdgeDetectFilter();
    	pde.K00 = 1.0f;
    	pde.K01 = 2.0f;
    	pde.K02 = 1.0f;
    	pde.Threshold = 0.25f;
    	pde.DoGrayConversion = false;
    	
    	ImageBlender ib = new ImageBlender();
    	ib.Mode = ImageBlender.BlendMode.Multiply;
    	// Arguments evaluate left to right, so the clone is taken before pde.process runs. The
    	// base layer stays untouched even if the edge filter writes into imageIn.
    	return ib.Blend(imageIn.clone(), pde.process(imageIn));
    }
}
