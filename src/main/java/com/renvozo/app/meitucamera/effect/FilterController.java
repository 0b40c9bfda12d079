/*
 * Drives the face, beauty, colour, effect and blur renders held in a RenderPipeline. applyFilter
 * parses FilterData only when its inputs differ from the remembered ones, then pushes the data,
 * intensity, beauty level, dark style and toggles to the renders. Each setter skips any render
 * that is null in the pipeline. The changed flag records whether the latest setBeautyLevel call
 * altered the level; the caller reads it with isChanged and clears it with setChanged. All methods
 * except setFaceData dereference pipeline directly, so those need a non-null pipeline.
 */
package com.renvozo.app.meitucamera.effect;

import com.renvozo.core.types.FaceData;
import com.renvozo.parse.FilterData;
import com.renvozo.parse.FilterDataHelper;
import com.renvozo.render.listener.RenderListener;

public class FilterController
{

    /**
     * -1 means no filter or style has been applied yet.
     */
    private int currentFilterId = -1, currentStyleId = -1;

    private String currentStyleName = null, currentFilterPath = null;

    private int beautyLevel = 0;

    /**
     * changed is set only by setBeautyLevel and setChanged.
     */
    private boolean changed = false, darkOrderFlag = false;

    private RenderPipeline pipeline = null;

    public FilterController( RenderPipeline pipeline )
    {
        this.pipeline = pipeline;
    }

    private boolean hasFaceRender()
    {
        return ( ( pipeline != null ) && ( pipeline.faceRender != null ) );
    }

    public void setFaceData( FaceData faceData, int orientation )
    {
        if ( hasFaceRender() && ( faceData != null ) )
        {
            pipeline.faceRender.setFaceData( faceData );
            pipeline.faceRender.setOrientation( orientation );
        }
    }

    public void applyFilter( int filterId, int styleId, String styleName, String filterPath, int intensity, int beautyLevel, boolean blur, boolean effectRen )
    {
        // A new filter id counts only when a face render exists, a new style id always counts, and
        // a new name or path counts only if a previous one is stored. Example: the first call with
        // filterId 5 and styleId -1 and no face render finds ids equal and both stored strings
        // null, so nothing is parsed or applied.
        if ( ( hasFaceRender() && ( currentFilterId != filterId ) ) || ( currentStyleId != styleId ) || ( ( currentStyleName != null ) && !currentStyleName.equals( styleName ) ) || ( ( currentFilterPath != null ) && !currentFilterPath.equals( filterPath ) ) )
        {
            // Stored before parsing, so even if parsing returns null, an identical repeat call is
            // skipped.
            currentFilterId = filterId;
            currentStyleId = styleId;
            currentStyleName = styleName;
            currentFilterPath = filterPath;

            FilterData filterData = FilterDataHelper.parserFilterData( filterPath, styleName, filterId, styleId );
            if ( filterData != null )
            {
                darkOrderFlag = ( filterData.getDarkOrder() == 0 );

                if ( hasFaceRender() )
                {
                    pipeline.faceRender.setFilterData( filterData );
                }
                // Order: intensity, beauty level, dark style, effect toggle, blur toggle;
                // setBeautyLevel here sets changed only if the level differs from the stored one.
                setIntensity( intensity );
                setBeautyLevel( beautyLevel );
                applyDarkStyle( filterData.getDarkStyle() );
                setEffectEnabled( effectRen );
                setBlurEnabled( blur );
            }
        }
    }

    public void setIntensity( int intensity )
    {
        if ( pipeline.faceRender != null )
        {
            // Intensity is a percentage: 80 becomes 0.8f.
            pipeline.faceRender.setFilterIntensity( intensity / 100f );
        }
    }

    public void setBlurEnabled( boolean enabled )
    {
        if ( pipeline.blurAlongRender != null )
        {
            pipeline.blurAlongRender.setEnabled( enabled );
        }
    }

    private void applyDarkStyle( String style )
    {
        if ( pipeline.effectRender != null )
        {
            pipeline.effectRender.setDarkStyle( style );
        }
    }

    public void setEffectEnabled( boolean enabled )
    {
        if ( pipeline.effectRender != null )
        {
            pipeline.effectRender.setEnabled( enabled );
        }
    }

    public void setColorIntensity( float intensity )
    {
        if ( pipeline.colorRender != null )
        {
            // Same percentage scale: the 30 passed per frame becomes 0.3f.
            pipeline.colorRender.setIntensity( intensity / 100f );
        }
    }

    public void setBeautyLevel( int beautyLevel )
    {
        // Example: stored 0, call with 40 gives factor 0.6f, level 0.4f and changed true; a second
        // call with 40 sends nothing and sets changed false; a call with 0 gives factor 0 and
        // level 0f.
        if ( ( pipeline.beautyRender != null ) && ( this.beautyLevel != beautyLevel ) )
        {
            if ( beautyLevel == 0 )
            {
                pipeline.beautyRender.setFactor( beautyLevel );
            }
            else
            {
                pipeline.beautyRender.setFactor( 0.6f );
            }

            changed = true;
            this.beautyLevel = beautyLevel;
            pipeline.beautyRender.setLevel( beautyLevel / 100f );
        }
        else
        {
            // Any call that changes nothing clears the flag, so a pending change is dropped if a
            // same-value call arrives before processFrame reads it.
            changed = false;
        }
    }

    public int getBeautyLevel()
    {
        return beautyLevel;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged( boolean changed )
    {
        this.changed = changed;
    }

    public void setRenderListener( RenderListener listener )
    {
        // A null listener is ignored and leaves any earlier listener in place.
        if ( ( pipeline.faceRender != null ) && ( listener != null ) )
        {
            pipeline.faceRender.setRenderListener( listener );
        }
    }
}
