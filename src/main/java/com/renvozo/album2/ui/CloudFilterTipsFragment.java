/*
 * Shows three tip texts parsed from HTML string resources, plus a close control. A tap on the
 * control marks the fragment closed, then calls toggleBottomTips(false) on the hosting
 * AlbumActivity with a new transaction and commits it. getAlbumActivity returns the host only
 * while it is an AlbumActivity that is neither finishing nor, on API 17 and later, destroyed;
 * otherwise the close tap does nothing.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.resources.R;

public class CloudFilterTipsFragment extends Fragment
  implements View.OnClickListener
{
  private boolean closed = false;

  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
    View v = inflater.inflate( R.layout.album_cloud_filter_tips_fragment, container, false );
    TextView tips1 = (TextView)v.findViewById( R.id.tv_1 );
    TextView tips2 = (TextView)v.findViewById( R.id.tv_2 );
    TextView tips3 = (TextView)v.findViewById( R.id.tv_3 );
    tips1.setText( Html.fromHtml( getResources().getString( R.string.album_cf_tips_1 ) ) );
    tips2.setText( Html.fromHtml( getResources().getString( R.string.album_cf_tips_2 ) ) );
    tips3.setText( Html.fromHtml( getResources().getString( R.string.album_cf_tips_3 ) ) );
    v.findViewById( R.id.rl_close ).setOnClickListener( this );
    // A clickable root consumes touches on the tips panel, so they don't reach the views behind
    // it.
    v.findViewById( R.id.root_layout ).setClickable( true );
    return v;
  }

  public void onClick( View v )
  {
    if (v.getId() == R.id.rl_close)
    {
      AlbumActivity activity = getAlbumActivity();
      if (activity != null)
      {
        // closed is set only when a usable host exists, so isClosed stays false if the tap arrives
        // while the activity is going away.
        this.closed = true;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        activity.toggleBottomTips( false, ft );
        // commitAllowingStateLoss still commits after the activity has saved its state, where
        // commit would throw; the change may then be lost if that state is restored.
        ft.commitAllowingStateLoss();
      }
    }
  }

  protected boolean isClosed()
  {
    return this.closed;
  }

  protected AlbumActivity getAlbumActivity()
  {
    Activity activity = getActivity();
    AlbumActivity ret;
    // Activity.isDestroyed exists only from API 17, JELLY_BEAN_MR1, so older devices check only
    // for finishing.
    if ((activity == null) || (activity.isFinishing()))
      ret = null;
    else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (activity.isDestroyed()))
    {
      ret = null;
    }
    else if ((activity instanceof AlbumActivity))
    {
      ret = (AlbumActivity) activity;
    }
    else
      ret = null;

    return ret;
  }
}
