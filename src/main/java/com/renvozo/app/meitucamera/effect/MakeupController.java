/*
 * Collects MakeupData, parsed from paths or passed in directly, in a list; apply loads the whole
 * list into the MakeupRealTimeRenderer and then sets five face-lift parameters to the stored
 * intensity. The list keeps growing until clearMakeup, so repeated addMakeup calls stack their
 * effects. setIntensity only stores the value; it reaches the renderer on the next apply.
 */
package com.renvozo.app.meitucamera.effect;

import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MakeupController
{

    private MakeupRealTimeRenderer renderer = null;

    private final ArrayList<MakeupData> makeupData = new ArrayList<MakeupData>();

    private float intensity = 0;

    public MakeupController( MakeupRealTimeRenderer makeupRenderer )
    {
        renderer = makeupRenderer;
    }

    public void addMakeup( String path )
    {
        if ( path != null )
        {
            // A parse result of null is dropped by addMakeupData, so a bad path adds nothing.
            addMakeupData( MakeupDataHelper.parserMakeupData( path, null, null ) );
        }
    }

    public void addMakeupData( MakeupData data )
    {
        if ( data != null )
        {
            makeupData.add( data );
        }
    }

    public void clearMakeup()
    {
        makeupData.clear();
    }

    public void apply()
    {
        // With an empty list nothing is loaded and the face-lift parameters are not set either.
        if ( ( renderer != null ) && !makeupData.isEmpty() && ( makeupData.size() > 0 ) )
        {

            // Collections.unmodifiableList gives a read-only view over the live list, not a copy.
            List<MakeupData> datas = Collections.unmodifiableList( makeupData );
            renderer.loadMakeupEffect( datas );
            // All five face-lift types receive the same intensity, which defaults to 0.
            setFaceLift( MakeupRealTimeRenderer.FaceLiftType.FL_EYE_TRANS, intensity );
            setFaceLift( MakeupRealTimeRenderer.FaceLiftType.FL_SCALE_ALANASI, intensity );
            setFaceLift( MakeupRealTimeRenderer.FaceLiftType.FL_FACE_TRANS, intensity );
            setFaceLift( MakeupRealTimeRenderer.FaceLiftType.FL_JAW_TRANS, intensity );
            setFaceLift( MakeupRealTimeRenderer.FaceLiftType.FL_MOUTH_TRANS, intensity );
        }
    }

    public void setIntensity( float intensity )
    {
        if ( this.intensity != intensity )
        {
            this.intensity = intensity;
        }
    }

    public void setFaceLift( MakeupRealTimeRenderer.FaceLiftType element, float value )
    {
        if ( renderer != null )
        {
            renderer.setFaceLiftParam( element, value );
        }
    }
}
