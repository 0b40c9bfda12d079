/*
 * Describes one image bucket: its thumbnail name, path and URI, its id, name and path, an item
 * count and a modified time. It crosses Android components as a Parcelable, and writeToParcel and
 * the Parcel constructor handle the same seven fields in the same order. thumbUri is not among
 * them, so it is null after unparcelling. Equality and hashing both use only bucketId and
 * bucketPath, so two entries with the same id and path match even when their counts or thumbnails
 * differ.
 */
package com.renvozo.album2.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class BucketInfo implements Parcelable
{

  /**
   * Lets the Android framework rebuild instances from a Parcel, or make typed arrays, when a
   * BucketInfo is passed in a Bundle or Intent.
   */
  public static final Creator<BucketInfo> CREATOR = new Creator<BucketInfo>()
  {
    @Override
    public BucketInfo createFromParcel( Parcel parcel )
    {
      return new BucketInfo( parcel );
    }


    @Override
    public BucketInfo[] newArray( int size )
    {
      return new BucketInfo[size];
    }


  };

  private String thumbName;
  private String thumbPath;
  private long bucketId;
  private String bucketName;
  private int count;
  private String bucketPath;
  private long modifiedTime;
  private Uri thumbUri;


  public BucketInfo()
  {
  }


  @Override
  public boolean equals(Object o)
  {
    boolean equal = false;

    if (o instanceof BucketInfo)
    {
      BucketInfo other = (BucketInfo) o;

      // Only the id and the path decide equality, the same two fields hashCode uses, so the two
      // methods agree for hash-based collections.
      equal = other.getBucketId() == getBucketId() && other.getBucketPath().equals(getBucketPath());
    }

    return equal;
  }


  @Override
  public int hashCode()
  {
    // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves; for example, bucketId 5
    // gives 5, and 31 * 5 plus the path hash is the result. A null path adds 0.
    int result = (int) ( bucketId ^ ( bucketId >>> 32 ) );
    result = 31 * result + ( bucketPath != null ? bucketPath.hashCode() : 0 );
    return result;
  }


  /**
   * modifiedTime and thumbUri keep their defaults, 0 and null, until their setters are called.
   */
  public BucketInfo( String thumbName, String thumbPath, long bucketId, String bucketName, String bucketPath, int count )
  {
    this.thumbName = thumbName;
    this.thumbPath = thumbPath;
    this.bucketId = bucketId;
    this.bucketName = bucketName;
    this.bucketPath = bucketPath;
    this.count = count;
  }


  public Uri getThumbUri()
  {
    return thumbUri;
  }


  public void setThumbUri( Uri thumbUri )
  {
    this.thumbUri = thumbUri;
  }


  public String getThumbName()
  {
    return thumbName;
  }


  public void setThumbName( String thumbName )
  {
    this.thumbName = thumbName;
  }


  public String getThumbPath()
  {
    return this.thumbPath;
  }


  public void setThumbPath( String path )
  {
    this.thumbPath = path;
  }


  public long getBucketId()
  {
    return bucketId;
  }


  public String getBucketName()
  {
    return bucketName;
  }


  public int getCount()
  {
    return this.count;
  }


  public void setCount( int count )
  {
    this.count = count;
  }


  public void setBucketPath( String path )
  {
    this.bucketPath = path;
  }


  public String getBucketPath()
  {
    return this.bucketPath;
  }


  public long getModifiedTime()
  {
    return this.modifiedTime;
  }


  public void setModifiedTime( long time )
  {
    this.modifiedTime = time;
  }


  public String toString()
  {
    return "BucketInfo{" +
        "ThumbName='" + thumbName + '\'' +
        ", ThumbPath='" + thumbPath + '\'' +
        ", BucketId=" + bucketId +
        ", BucketName='" + bucketName + '\'' +
        ", BucketPath='" + bucketPath + '\'' +
        ", Count=" + count +
        '}';
  }


  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other would put values into the wrong fields.
   */
  public BucketInfo( Parcel parcel )
  {

    this.thumbName = parcel.readString();
    this.thumbPath = parcel.readString();
    this.bucketId = parcel.readLong();
    this.bucketName = parcel.readString();
    this.bucketPath = parcel.readString();
    this.count = parcel.readInt();
    this.modifiedTime = parcel.readLong();
  }


  /**
   * 0 means the parcel holds no special objects such as file descriptors.
   */
  public int describeContents()
  {
    return 0;
  }


  public void writeToParcel( Parcel parcel, int i )
  {
    parcel.writeString( this.thumbName );
    parcel.writeString( this.thumbPath );
    parcel.writeLong( this.bucketId );
    parcel.writeString( this.bucketName );
    parcel.writeString( this.bucketPath );
    parcel.writeInt( this.count );
    parcel.writeLong( this.modifiedTime );
  }
}
