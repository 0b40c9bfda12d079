/*
 * Tracks image choices in two separate sets of state. allUris and uriViewMap record each added Uri
 * with its View, and the same Uri may be added more than once. selectedUris is the ordered
 * selection, which refreshSelection rebuilds from a list, keeping only Uris whose resolved path
 * exists on disk. canSelectMore reports whether fewer than 9 are chosen; appendSelected does not
 * check it. The two static fields are shared by all instances.
 */
package com.renvozo.album2.ui;

import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.renvozo.album2.provider.UriPathUtil;
import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectionManager
{
  public static Parcelable savedParcelable = null;
  public static String savedPath = null;
  private ArrayList<Uri> selectedUris = new ArrayList( 9 );
  private Map<Uri, View> uriViewMap = new HashMap( 9 );
  private ArrayList<Uri> allUris = new ArrayList( 9 );


  public void addSelection( Uri uri, View view )
  {
    this.allUris.add( uri );
    this.uriViewMap.put( uri, view );
  }

  /**
   * Counts matches first. When there are duplicates, only the first occurrence is removed and the
   * view mapping stays, since other copies remain; otherwise both the list entry and the map entry
   * go. Example: removing a from [a, b, a] leaves [b, a] with a still mapped.
   */
  public void removeSelection( Uri uri )
  {
    int sameCnt = 0;
    int len = this.allUris.size();

    for (int i = 0; i < len; ++i)
    {
      if (this.allUris.get( i ).equals( uri ))
      {
        ++sameCnt;
      }
    }

    if (sameCnt > 1)
    {
      for (int i = 0; i < len; ++i)
      {
        if (this.allUris.get( i ).equals( uri ))
        {
          this.allUris.remove( i );
          break;
        }
      }
    }
    else
    {
      this.allUris.remove( uri );
      this.uriViewMap.remove( uri );
    }
  }

  public void refreshSelection( ArrayList<Uri> uris )
  {
    this.selectedUris.clear();

    Iterator it = uris.iterator();
    while (it.hasNext())
    {
      Uri uri = (Uri)it.next();
      // Resolves through the application context, so no activity is needed; a null path or a
      // missing file leaves the Uri out.
      String path = UriPathUtil.resolvePath( BaseApplication.getApplication(), uri );
      if ((path != null) && (new File( path ).exists()))
      {
        this.selectedUris.add( uri );
      }
    }
  }

  public ArrayList<Uri> getSelectedUris()
  {
    // Returns the live list itself, so changes the caller makes alter this selection.
    return this.selectedUris;
  }

  public int getSelectedCount()
  {
    return this.selectedUris.size();
  }

  public boolean canSelectMore()
  {
    return getSelectedCount() < 9;
  }

  public void appendSelected( Uri uri )
  {
    this.selectedUris.add( uri );
  }

  public void removeSelectedAt( int position )
  {
    // Positions at or beyond the current count are ignored.
    if (position < getSelectedCount())
    {
      this.selectedUris.remove( position );
    }
  }

  public Uri getSelectedUri( int position )
  {
    return position < this.selectedUris.size() ? this.selectedUris.get( position ) : null;
  }

  public void clearSelection()
  {
    this.selectedUris.clear();
  }


}
