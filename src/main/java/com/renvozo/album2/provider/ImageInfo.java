/*
 * Describes one image: its bucket id and name, its image id, name, file path and content URI, the
 * date added, a size, and a width and height. It crosses components as a Parcelable. The two field
 * constructors differ by type: the one without dateAdded sets type 0 and dateAdded 0, and the one
 * with it sets type 1. writeToParcel and the Parcel constructor handle ten fields in matching
 * order, and imageUri is not one of them, so it comes back null.
 */
package com.renvozo.album2.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable
{

  public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>()
  {
    @Override
    public ImageInfo createFromParcel( Parcel parcel )
    {
      return new ImageInfo( parcel );
    }


    @Override
    public ImageInfo[] newArray( int size )
    {
      return new ImageInfo[size];
    }


  };

  private long bucketId;
  private String bucketName;
  private long imageId;
  private String imageName;
  private String imagePath;
  private Uri imageUri;
  /**
   * Starts at 0, which the no-argument constructor keeps; only the constructors and the Parcel set
   * it.
   */
  private int type = 0;
  private long dateAdded;
  private long size;
  /**
   * width and height have no setters here; they get values only from a Parcel and are 0 otherwise.
   */
  private int width;
  private int height;


  public ImageInfo()
  {

  }


  public ImageInfo( long bucketId, String bucketName, long imageId, String imageName, String imagePath, Uri imageUri, long size )
  {
    this.bucketId = bucketId;
    this.bucketName = bucketName;
    this.imageId = imageId;
    this.imageName = imageName;
    this.imagePath = imagePath;
    this.imageUri = imageUri;
    this.dateAdded = 0;
    this.type = 0;
    this.size = size;
  }


  public ImageInfo( long bucketId, String bucketName, long imageId, String imageName, String imagePath, Uri imageUri, long dateAdded, long size )
  {
    this.bucketId = bucketId;
    this.bucketName = bucketName;
    this.imageId = imageId;
    this.imageName = imageName;
    this.imagePath = imagePath;
    this.imageUri = imageUri;
    this.dateAdded = dateAdded;
    this.type = 1;
    this.size = size;
  }


  /**
   * Reads fields in the same order writeToParcel writes them; any field added to one side must go
   * into the same slot on the other.
   */
  public ImageInfo( Parcel parcel )
  {
    this.bucketId = parcel.readLong();
    this.bucketName = parcel.readString();
    this.imageId = parcel.readLong();
    this.imageName = parcel.readString();
    this.imagePath = parcel.readString();
    this.dateAdded = parcel.readLong();
    this.type = parcel.readInt();
    this.size = parcel.readLong();
    this.width = parcel.readInt();
    this.height = parcel.readInt();
  }


  public long getSize()
  {
    return this.size;
  }


  public long getDateAdded()
  {
    return this.dateAdded;
  }


  public int getType()
  {
    return this.type;
  }


  public Uri getImageUri()
  {
    return this.imageUri;
  }


  public void setImageUri( Uri imageUri )
  {
    this.imageUri = imageUri;
  }


  public long getImageId()
  {
    return imageId;
  }


  public String getImagePath()
  {
    return this.imagePath;
  }


  public void setImagePath( String path )
  {
    this.imagePath = path;
  }


  /**
   * Prints only the bucket and image identity and the path; size, type, dates and dimensions are
   * left out.
   */
  public String toString()
  {
    return "ImageInfo{" +
        "BucketId=" + bucketId +
        ", BucketName='" + bucketName + '\'' +
        ", ImageId=" + imageId +
        ", ImageName='" + imageName + '\'' +
        ", ImagePath='" + imagePath + '\'' +
        '}';
  }


  /**
   * 0 means the parcel carries no file descriptors or other special objects.
   */
  public int describeContents()
  {
    return 0;
  }


  public void writeToParcel( Parcel parcel, int i )
  {
    parcel.writeLong( bucketId );
    parcel.writeString( bucketName );
    parcel.writeLong( imageId );
    parcel.writeString( imageName );
    parcel.writeString( imagePath );
    parcel.writeLong( this.dateAdded );
    parcel.writeInt( this.type );
    parcel.writeLong( this.size );
    parcel.writeInt( this.width );
    parcel.writeInt( this.height );
  }
}
