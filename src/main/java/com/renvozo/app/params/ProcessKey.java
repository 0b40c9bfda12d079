/*
 * Key for one image processing step, made of a pipeline, an image state and a name, plus two
 * indices that default to -1. Neither equals nor hashCode reads the indices, so keys that differ
 * only in index match. The name can be changed with setName and feeds the hash, so a key must not
 * be renamed while it sits in a HashMap or HashSet.
 */
package com.renvozo.app.params;

import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.types.ImageState;

public final class ProcessKey
{
	private final ImageProcessPipeline pipeline;
	private final ImageState state;
	private final int primaryIndex;
	private final int secondaryIndex;
	private String name;
	
	public ProcessKey(ImageProcessPipeline pipeline, ImageState state, java.lang.String name)
	{
		this(pipeline, state, name, -1, -1);
	}
	
	public ProcessKey(ImageProcessPipeline pipeline, ImageState state, java.lang.String name,
	        int primaryIndex, int secondaryIndex)
	{
		this.pipeline = pipeline;
		this.state = state;
		this.name = name;
		this.primaryIndex = primaryIndex;
		this.secondaryIndex = secondaryIndex;
	}
	
	public ImageProcessPipeline getPipeline()
	{
		return this.pipeline;
	}
	
	public ImageState getState()
	{
		return this.state;
	}
	
	public int getPrimaryIndex()
	{
		return primaryIndex;
	}
	
	public int getSecondaryIndex()
	{
		return secondaryIndex;
	}
	
	public void setName(java.lang.String name)
	{
		this.name = name;
	}
	
	@Override
	public int hashCode()
	{
		// Returns -1 when the pipeline or state is null. Otherwise it hashes the joined string,
		// for example summary tag "T", name "blur" and a state named S give the hash of "TblurS".
		// A null name joins as "null".
		int code = -1;
		
		if ((this.pipeline != null) && (this.state != null))
		{
			code = (this.pipeline.getSummaryTag() + this.name + this.state.name()).hashCode();
		}
		
		return code;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean isEqual = true;
		
		// An object always equals itself, even with null fields.
		if (this != o)
		{
			if ((o == null) || (getClass() != o.getClass()))
			{
				isEqual = false;
			}
			else if ((this.pipeline == null) || (this.name == null) || this.name.isEmpty() || (this.state == null))
			{
				isEqual = false;
			}
			else
			{
				ProcessKey that = (ProcessKey) o;
				// Pipelines must be the same instance; names and states are compared with equals.
				if (((this.pipeline != that.pipeline) || !this.name.equals(that.name) || !this.state.equals(that.state)))
				{
					isEqual = false;
				}
			}
		}
		
		return isEqual;
	}
}
