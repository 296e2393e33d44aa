/*
 * Shows the photos bundled in the app's assets as a scrollable grid of square thumbnails. Tapping
 * a thumbnail opens a detail screen, and a context menu offers wallpaper and share actions.
 * onCreate sizes the cells from the display, builds a PhotoAdapter that loads thumbnails through a
 * shared image cache, and registers a wallpaper-change receiver that onDestroy removes. Choosing
 * wallpaper first checks the storage write permission and keeps the chosen index in
 * pendingPhotoIndex so the permission result can resume it. The photo is then either copied to the
 * public Pictures folder and offered to "set as" handlers, or written straight to
 * WallpaperManager, with wallpaperPending linking that write to a success toast.
 */
package com.garvevik.nature;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is the IntCallback handed to the adapter, so thumbnail taps arrive in accept with
 * the tapped adapter position.
 */
public class Gallery42611
  extends AndromoActivity
  implements IntCallback
{
  PhotoAdapter adapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * -1 means not loaded yet; onCreate fills it from ColumnSettings only while it still holds -1.
   */
  int defaultLayout = -1;
  private int lastPosition = -1;
  /**
   * Set true just before a direct WallpaperManager write and cleared on failure or by the
   * receiver, so the success toast appears only for changes this screen started.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Both are computed in onCreate; columnWidth is also the thumbnail edge length given to the
   * adapter.
   */
  private int columnWidth = 0;
  private int columnCount = 0;
  /**
   * Holds 2 while a wallpaper request is in flight; the rationale dialog reads it later, when its
   * button is pressed.
   */
  int permissionRequestCode;
  /**
   * Adapter position kept across the permission request so onRequestPermissionsResult knows which
   * photo to use.
   */
  private int pendingPhotoIndex;
  
  /**
   * Static so ThumbnailHolder can read them when it decides which context menu entries to add.
   */
  private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  /**
   * 0 selects a vertical list, 1 a grid; any other value falls back to the list.
   */
  private int layoutType = 1;
  private static boolean shareEnabled = true;
  private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
  
  /**
   * Binds one thumbnail per entry of a string-array resource; item count and positions come
   * straight from that array.
   */
  public static final class PhotoAdapter
    extends RecyclerView.Adapter
  {
    String[] photoFiles;
    Resources resources;
    int photoIndexRes = R.array.Gallery42611_photo_index_files;
    /**
     * Edge in pixels, applied as both width and height of every thumbnail.
     */
    private int thumbnailSize;
    private final LayoutInflater inflater;
    private ImageCache imageCache = null;
    private IntCallback itemClickListener;
    
    public static final class ThumbnailHolder
      extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      ImageView thumbnail = null;
      private IntCallback clickListener;
      
      /**
       * The context menu listener is registered only when at least one action is enabled, so with
       * both off a long press shows no menu.
       */
      public ThumbnailHolder(View view, int size, IntCallback clickListener)
      {
        super(view);
        this.clickListener = clickListener;
        view.setOnClickListener(this);
        if ((Gallery42611.wallpaperEnabled) || (Gallery42611.shareEnabled)) {
          view.setOnCreateContextMenuListener(this);
        }
        // A layout without the thumbnail id leaves this null; onBindViewHolder then skips the
        // holder.
        this.thumbnail = view.findViewById(R.id.thumbnail);
        if (this.thumbnail != null) {
          this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
      }
      
      public final void onClick(View view)
      {
        if (this.clickListener != null)
        {
          // The position passed on is RecyclerView.NO_POSITION if the holder is no longer
          // bound to an item.
          this.clickListener.accept(getAdapterPosition());
        }
      }
      
      /**
       * The menu can be built after the item is gone, in which case position is
       * RecyclerView.NO_POSITION.
       */
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
      {
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (Gallery42611.wallpaperEnabled) {
          // The group id picks the action in onContextItemSelected (1 wallpaper, 3 share). The
          // item id carries the adapter position, so NO_POSITION falls through to super there.
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (Gallery42611.shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }
    
    public PhotoAdapter(Context context, int thumbnailSize, IntCallback itemClickListener)
    {
      this.inflater = LayoutInflater.from(context);
      this.imageCache = ImageCache.getInstance(context);
      this.resources = context.getResources();
      this.photoFiles = this.resources.getStringArray(this.photoIndexRes);
      this.thumbnailSize = thumbnailSize;
      this.itemClickListener = itemClickListener;
    }
    
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // attachToRoot is false because RecyclerView adds the view itself; parent is passed only so
      // the layout params resolve.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoAdapter.ThumbnailHolder(view, this.thumbnailSize, this.itemClickListener);
    }
    
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      PhotoAdapter.ThumbnailHolder holder = (PhotoAdapter.ThumbnailHolder)viewHolder;
      if ((holder != null) && (holder.thumbnail != null))
      {
        // Asset path relative to the assets root, e.g. entry "lake.jpg" gives
        // Gallery42611/gallery_0/lake.jpg.
        String path = "Gallery42611/gallery_0/" + this.photoFiles[position];
        ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, path);
        // The tag marks the view as waiting for the asynchronous load of this path
        holder.thumbnail.setTag(path);
        // A non-null result is a cache hit and is shown at once with the tag cleared; otherwise
        // showing the image is left to loadTask.
        BitmapDrawable drawable = this.imageCache.getDrawable(path, loadTask);
        if (drawable != null)
        {
          holder.thumbnail.setImageDrawable(drawable);
          holder.thumbnail.setTag(null);
        }
      }
    }
    
    public final int getItemCount()
    {
      return this.photoFiles.length;
    }
  }
  
  // Copies the photo asset into the public Pictures folder and returns the file URI of the copy
  private Uri saveToPictures(int index, boolean forWallpaper)
  {
    String path = getPhotoPath(index);
    File target = null;
    if (path != "")
    {
      Uri assetUri = Uri.parse(path);
      if (assetUri != null)
      {
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, so "lake.jpg" gives ".jpg".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        // For wallpaper the base name becomes "wallpaper" with the asset's extension, so lake.png
        // is saved as wallpaper.png, or wallpaper1.png if that already exists.
        if (forWallpaper)
        {
          if ((fileName != null) && (!"".equals(fileName)))
          {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((fileName == null) || ("".equals(fileName)))
        {
          fileName = "image";
          extension = ".jpg";
        }
        File directory;
        // Both branches point at the same "Nature Wallpapers" folder under Pictures; the
        // public-directory API is used only from FROYO on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Nature Wallpapers");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Nature Wallpapers");
        }
        // Creates the folder and any missing parents on the first save.
        if (!directory.exists()) {
          directory.mkdirs();
        }
        String absolutePath = directory.getAbsolutePath();
        if (absolutePath != null) {
          absolutePath = uniqueFileUri(absolutePath, fileName, extension);
        }
        Uri fileUri;
        if (absolutePath != null)
        {
          fileUri = Uri.parse(absolutePath);
          if (fileUri != null) {
            target = new File(fileUri.getPath());
          }
        }
        else
        {
          fileUri = null;
        }
        if (target != null) {
          try
          {
            copyAsset(getResources().getAssets().openFd(path), target);
            // The scan broadcast lets the media store pick up the copy, which findMediaUri later
            // looks up by path.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A partly written copy is removed so it does not take up the name on the next try.
            target.delete();
          }
        }
        return fileUri;
      }
    }
    return null;
  }
  
  // Looks up the media store entry of the file, inserting one if the file exists but is not indexed yet
  private static Uri findMediaUri(Context context, File file)
  {
    String absolutePath = file.getAbsolutePath();
    // Matches the row whose _data column equals the file's absolute path exactly.
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      cursor.close();
      // Builds the content URI of the row from its _id, e.g. id 57 gives the images collection URI
      // ending in /57.
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }
    // When the scanner has not indexed the file yet, a row holding only its path is inserted and
    // the new row's URI is returned.
    if (file.exists())
    {
      ContentValues values = new ContentValues();
      values.put("_data", absolutePath);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }
  
  // Appends a counter to the name until no file of that name exists in the directory
  private static String uniqueFileUri(String directory, String name, String extension)
  {
    String fileName = name + extension;
    File file = new File(directory, fileName);
    int i = 0;
    while (file.exists())
    {
      i++;
      fileName = name + i + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }
  
  private static void copyAsset(AssetFileDescriptor descriptor, File target)
    throws IOException
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(descriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(target));
      int read;
      // read returns -1 at end of stream; only the bytes actually read are written, so a short
      // last chunk is copied exactly.
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
    catch (IOException e)
    {
      // Logged and rethrown so saveToPictures can delete the partial target.
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  private String getPhotoPath(int index)
  {
    // The array is read on every call; an index past its end throws
    // ArrayIndexOutOfBoundsException.
    String[] photoFiles = getResources().getStringArray(R.array.Gallery42611_photo_files);
    if (photoFiles[index] != "") {
      return "Gallery42611/gallery_0/" + photoFiles[index];
    }
    return "";
  }
  
  private void setWallpaper(int index)
  {
    if (wallpaperEnabled)
    {
      // Before GINGERBREAD, unless WallpaperSupport prefers the attach flow, the asset is written
      // straight to the wallpaper; every other case goes through the chooser.
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.isAttachPreferred()))
      {
        String path = getPhotoPath(index);
        if (path != "") {
          try
          {
            // Set before setStream so the WALLPAPER_CHANGED broadcast that follows finds it true
            // and shows the success toast.
            this.wallpaperPending = true;
            InputStream is = getResources().getAssets().open(path);
            WallpaperManager.getInstance(this).setStream(is);
            is.close();
            getActivityTitleForAnalytics();
            return;
          }
          catch (IOException e)
          {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
        }
        return;
      }
      setWallpaperWithChooser(index);
    }
  }
  
  // Offers the saved copy to "set as" handlers, falling back to setting the wallpaper directly
  private void setWallpaperWithChooser(int index)
  {
    if (wallpaperEnabled)
    {
      String path = getPhotoPath(index);
      if (path != "")
      {
        // wallpaperEnabled is true here, so the copy is saved under the "wallpaper" name.
        Uri fileUri = saveToPictures(index, wallpaperEnabled);
        // A media store content URI is passed on instead of the file URI so the chosen app can be
        // granted access through the flags below.
        Uri mediaUri = findMediaUri(this, new File(fileUri.getPath()));
        if (mediaUri != null)
        {
          Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
          attachIntent.setDataAndType(mediaUri, "image/*");
          attachIntent.putExtra("mimeType", "image/*");
          attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
          // Needed because the chooser is started with its own task flag from this activity.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try
          {
            startActivity(chooserIntent);
            return;
          }
          catch (ActivityNotFoundException activityNotFound)
          {
            // With no "set as" handler installed, a custom handler is tried first, then a direct
            // write from the asset as in setWallpaper.
            if (WallpaperSupport.hasCustomHandler())
            {
              WallpaperSupport.launchCustomHandler(this);
              return;
            }
            try
            {
              if (path != "") {
                try
                {
                  this.wallpaperPending = true;
                  InputStream is = getResources().getAssets().open(path);
                  WallpaperManager.getInstance(this).setStream(is);
                  is.close();
                  getActivityTitleForAnalytics();
                  return;
                }
                catch (IOException e)
                {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
                }
              }
              return;
            }
            catch (NullPointerException npe)
            {
              return;
            }
          }
        }
      }
    }
  }
  
  /**
   * Called from ThumbnailHolder.onClick; position may be RecyclerView.NO_POSITION if the holder
   * was unbound.
   */
  public final void accept(int position)
  {
    try
    {
      // The detail class is looked up by name; if it is not present the tap does nothing.
      Intent intent = new Intent(this, Class.forName("com.garvevik.nature.Gallery42611_Content"));
      // An existing content activity above this one in the
      // task is reused rather than stacked.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The detail screen reads the tapped position from the "index_position" extra.
      intent.putExtra("index_position", position);
      ActivityLauncher.launch(this, intent);
    }
    catch (ClassNotFoundException e) {}
  }
  
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery42611_activity_title);
  }
  
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }
  
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  protected boolean isParentReachable()
  {
    // The parent screen counts as reachable only while the material theme is active.
    return themeHelper.isThemeActive(this, "material");
  }
  
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  public boolean onContextItemSelected(MenuItem item)
  {
    // ThumbnailHolder stores the adapter position as the item id, and the group id picks the
    // action.
    int position = item.getItemId();
    if (position != RecyclerView.NO_POSITION)
    {
      switch (item.getGroupId())
      {
      case 1: 
        if (wallpaperEnabled)
        {
          // Index and request code are stored before asking, since the permission result and the
          // dialog button arrive later in separate callbacks.
          this.permissionRequestCode = 2;
          this.pendingPhotoIndex = position;
          // With the permission already held, the
          // wallpaper is set right away.
          if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
          {
            // The rationale dialog is shown only when the system says one is due; otherwise the
            // permission is requested at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
              String rationale = getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
              {
                public final void onClick(DialogInterface dialog, int which)
                {
                  // The same listener serves both buttons,
                  // so only the positive one requests the permission.
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    ActivityCompat.requestPermissions(Gallery42611.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery42611.this.permissionRequestCode);
                  }
                }
              };
              new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
              break;
            }
            // Uses the literal 2, the same value stored in permissionRequestCode above.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
            break;
          }
          setWallpaper(this.pendingPhotoIndex);
        }
        break;
      // ThumbnailHolder adds no group 2 item; such a selection is consumed without action.
      case 2: 
        break;
      case 3: 
        if (shareEnabled)
        {
          Intent shareChooser;
          if (shareEnabled)
          {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("image/jpeg");
            String path = getPhotoPath(position);
            if (path != "")
            {
              // The photo is shared as a content URI from FileAssetProvider with the asset path
              // appended, and the MIME type is fixed to image/jpeg.
              shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.garvevik.nature.provider.FileAssetProvider/".concat(String.valueOf(path))));
              shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            else
            {
              shareChooser = null;
            }
          }
          else
          {
            shareChooser = null;
          }
          if (shareChooser != null) {
            startActivity(shareChooser);
          }
        }
        break;
      default: 
        return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }
  
  /**
   * The receiver is registered before any other setup and is removed in onDestroy.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(this.wallpaperReceiver, intentFilter);
    if (this.defaultLayout == -1) {
      this.defaultLayout = ColumnSettings.load(this);
    }
    setToolbarTitle(R.string.Gallery42611_activity_title);
    this.recyclerView = findViewById(R.id.recycler);
    if (this.recyclerView != null)
    {
      WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      // Example: a 1000 by 1800 display gives min(333, 600) = 333, 1000 / 333 = 3 columns, and 3 <
      // 3.003 adds a fourth.
      this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      this.columnCount = (display.getWidth() / this.columnWidth);
      // Add a column when the screen width is not an exact multiple of the cell size
      if (this.columnCount < (double)display.getWidth() / this.columnWidth) {
        this.columnCount += 1;
      }
      // Spreads the width evenly over the columns, 1000 / 4 = 250 in the example, so columns fill
      // the width up to integer rounding.
      this.columnWidth = (display.getWidth() / this.columnCount);
      this.recyclerView.setHasFixedSize(true);
      switch (this.layoutType)
      {
      case 0: 
        this.layoutManager = new LinearLayoutManager(this);
        break;
      case 1: 
        this.layoutManager = new GridLayoutManager(this, this.columnCount);
        break;
      default: 
        this.layoutManager = new LinearLayoutManager(this);
        break;
      }
      this.recyclerView.setLayoutManager(this.layoutManager);
      this.adapter = new PhotoAdapter(this, this.columnWidth, this);
      if (this.layoutType == 1) {
        // Spacing is added only to the grid layout, not to the list.
        this.recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
      }
      this.recyclerView.setAdapter(this.adapter);
    }
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }
  
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    // Reloads the ad into the same container once the base activity signals a delayed load.
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }
  
  public void onPause()
  {
    super.onPause();
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only the wallpaper request (code 2) is handled here; other codes go to the base activity.
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // An empty result array or a denial leaves the wallpaper unset without any message.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      setWallpaper(this.pendingPhotoIndex);
    }
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  public void onStart()
  {
    super.onStart();
  }
  
  public void onStop()
  {
    super.onStop();
  }
  
  protected void setContentView()
  {
    setContentView(R.layout.photo_index_main);
  }
  
  final class WallpaperChangeReceiver
    extends BroadcastReceiver
  {
    private WallpaperChangeReceiver() {}
    
    public final void onReceive(Context context, Intent intent)
    {
      // The toast appears only after a direct write from this screen; wallpaper changes from
      // elsewhere are ignored.
      if (Gallery42611.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery42611.this.wallpaperPending = false;
      }
    }
  }
}
