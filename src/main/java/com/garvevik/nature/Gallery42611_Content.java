package com.garvevik.nature;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvevik.nature.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo detail screen that pages through the gallery's asset photos and offers caption toggling,
 * sharing and setting a photo as wallpaper.
 */
public class Gallery42611_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  /**
   * Shared by every instance; used here only to test whether the "material" theme is active.
   */
  private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

  /**
   * Toasts only while wallpaperPending is set, then clears it, so a wallpaper change not started
   * from this screen shows no toast and each pending change toasts once.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {

    private WallpaperSetReceiver() { }

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (Gallery42611_Content.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery42611_Content.this.wallpaperPending = false;
      }
    }
  }

  private static final boolean CONFIG_CAPTIONS_SHOWN_DEFAULT = true;
  private static final boolean CONFIG_CAPTIONS_VISIBLE = true;
  private static final boolean CONFIG_RESTORE_LAST_POSITION = true;
  private static final boolean CONFIG_SHARE_VISIBLE = true;
  private static final String KEY_CAPTION_STATE = "CaptionState";
  private static final String KEY_INDEX_POSITION = "index_position";
  private boolean restorePositionEnabled = CONFIG_RESTORE_LAST_POSITION;

  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = CONFIG_SHARE_VISIBLE;
  private boolean captionsEnabled = CONFIG_CAPTIONS_VISIBLE;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  
  private boolean wallpaperPending = false;

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int pendingIndex = -1;
  /**
   * Placeholder until onCreate, which always reassigns it from the saved state or from
   * captionsEnabled.
   */
  private boolean captionsShown = captionsEnabled;
  private ImageCache imageCache = null;

  /**
   * Saves the specified photo in external storage and announces it to the media scanner.
   * @param index  The photo to be saved, specified by integer index.
   * @param forWallpaper  true to save the photo under the name "wallpaper"; false to keep the asset's file name.
   * @return  The Uri of the saved file, or null if the operation failed.
   */
  private Uri exportPhotoToStorage(int index, boolean forWallpaper) {
    String assetFile = getPhotoAssetPath(index);
    if (assetFile != "") {
      Uri assetUri = Uri.parse(assetFile);
      if (assetUri != null) {
        File externalFile = null;
        String assetFileName = assetUri.getLastPathSegment();
        String uniqueFile, uniqueFileExt;
        uniqueFileExt = assetFileName.substring(assetFileName.lastIndexOf("."));
        // Every wallpaper export shares the base name "wallpaper", so repeated exports pile up as
        // numbered copies rather than overwriting one another.
        if (forWallpaper) {
          if (assetFileName != null && !"".equals(assetFileName)) {
            assetFileName = assetFileName.substring(assetFileName.lastIndexOf("."));
            uniqueFile = "wallpaper";
            uniqueFileExt = assetFileName;
          } else {
            uniqueFile = "wallpaper";
            uniqueFileExt = ".jpg";
          }
        } else {
          if (assetFileName != null && !"".equals(assetFileName)) {
            uniqueFile = assetFileName;
          } else {
            uniqueFile = "image";
            uniqueFileExt = ".jpg";
          }
        }
        File saveDir;
        // Use the public Pictures directory where available, otherwise build the path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Nature Wallpapers");
        } else {
          saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Nature Wallpapers");
        }
        // Create the app-specific subdirectory if it doesn't already exist.
        if (!saveDir.exists()) {
          saveDir.mkdirs();
        }
        String uniqueFileUri;
        String saveDirPath = saveDir.getAbsolutePath();
        if(saveDirPath!=null) {
          uniqueFileUri = buildUniqueFileUri(saveDirPath, uniqueFile, uniqueFileExt);
        } else {
          uniqueFileUri = null;
        }
        Uri saveFileUri;
        if (uniqueFileUri != null) {
          saveFileUri = Uri.parse(uniqueFileUri);
          if (saveFileUri != null) {
            externalFile = new File(saveFileUri.getPath());
          }
        } else {
          saveFileUri = null;
        }
        if (externalFile != null) {
          try {
            AssetFileDescriptor assetFile2;
            // A failed copy is logged and its partial file removed, so findMediaUri offers nothing.
            assetFile2 = getResources().getAssets().openFd(assetFile);
            copyAssetDescriptor(assetFile2, externalFile);
            // Tell the media scanner about the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveFileUri);
            // Lets gallery apps and the MediaStore pick up the new file.
            sendBroadcast(intent);
          } catch (IOException e) {
            e.printStackTrace();
            externalFile.delete();
          }
        }
        return saveFileUri;
      }
    }
    return null;
  }

  /**
   * Given a local File object, return the MediaStore Uri where that data exists.
   * @param context  The context in which the MediaStore will be accessed.
   * @param externalFile  The File whose data is to be looked up.
   * @return Uri that identifies this file in MediaStore.
   */
  private static Uri findMediaUri(Context context, File externalFile) {
    String filePath = externalFile.getAbsolutePath();
    Cursor result = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
    // Only the first matching row is used. Example: _ID 57 gives EXTERNAL_CONTENT_URI with "/57"
    // appended.
    if ((result != null) && result.moveToFirst()) {
      int imageIndex = result.getInt(result.getColumnIndex(MediaStore.Images.Media._ID));
      result.close();
      Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageIndex));
      return imageUri;
    } else {
      if (result != null) {
        result.close();
      }
      if (externalFile.exists()) {
        // The file is not in the media store yet: add it as a new record.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return imageUri;
      } else {
        return null;
      }
    }
  }

  private static String buildUniqueFileUri(String saveDirPath, String uniqueName, String uniqueExt) {
    String tryFile = "";
    String filePath;
    tryFile = uniqueName + uniqueExt;
    File ff = new File(saveDirPath, tryFile);
    int x = 0;
    // Ensure that there are no pre-existing files with this name.
    while (ff.exists()) {
      ++x;
      tryFile = uniqueName + x + uniqueExt;
      ff = new File(saveDirPath, tryFile);
    }
    filePath = "file://" + saveDirPath + File.separator + tryFile;
    return filePath;
  }

  private int permissionRequestCode;

  /**
   * Sets the wallpaper at once when write permission is held. Otherwise it asks, and
   * onRequestPermissionsResult resumes with whatever page is current by then, not necessarily the
   * page shown when the request was made.
   */
  private void ensureStoragePermission() {
    // Must equal the case 2 handled in onRequestPermissionsResult.
    permissionRequestCode = 2;
    String permissionString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    if (ContextCompat.checkSelfPermission(this, permissionString) != PackageManager.PERMISSION_GRANTED) {
      // We need to request permission from the user before proceeding.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionString)) {
        // Launch a dialog asking for permission.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              // Only the positive button goes on to request permission; any other choice leaves
              // the wallpaper unchanged.
              case DialogInterface.BUTTON_POSITIVE:
                // We can proceed with requesting permission now.
                ActivityCompat.requestPermissions(Gallery42611_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery42611_Content.this.permissionRequestCode);
                break;
            }
          }
        };
        showRationaleDialog(getString(R.string.file_save_permission_request), dialogClickListener);
        return;
      }
      // The callback, onRequestPermissionsResult(int, String[], int[]), will be called when the user is done interacting.
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      return;
    }
    // We have permissions we need to proceed.
    setWallpaper(pager.getCurrentItem());
  }

  /**
   * Out-of-range positions are ignored, so callers may pass position + 1 on the last page.
   */
  private void refreshFragment(int position, boolean captionsState, boolean forceUpdate) {
    if (position < 0 || position >= pagerAdapter.getCount()) {
      return;
    }
    // Goes through the adapter's instantiateItem, which reuses an existing fragment and records it
    // in fragmentRefs.
    PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
    if (fragment != null) {
      fragment.setCaptionsShown(captionsState, forceUpdate);
    }
  }

  /**
   * Save the contents of an asset file descriptor to a file in external storage.
   * 
   * @param inputStream  The asset to copy.
   * @param outFile  The file to write.
   * @throws IOException
   */
  private static void copyAssetDescriptor(final AssetFileDescriptor inputStream, final File outFile) throws IOException {
      InputStream in = null;
      OutputStream out = null;

      // Both streams are closed in finally; closing the buffered output flushes the last partial
      // buffer, so outFile is complete only after this method returns.
      try {
        in = new BufferedInputStream(inputStream.createInputStream());
        out = new BufferedOutputStream(new FileOutputStream(outFile));

        byte[] buffer = new byte[8192];
        int len = 0;
        // read returns -1 at end of stream; each pass writes between 0 and 8192 bytes.
        while ((len = in.read(buffer)) != -1) {
          out.write(buffer, 0, len);
        } 
      } catch (IOException e) {
        e.printStackTrace();
        throw (e);
      } finally {
        try {
          if (in != null) {
            in.close();
          }
          if (out != null) {
            out.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
          throw (e);
        }
      }
  }

  private void showRationaleDialog(String rationale, DialogInterface.OnClickListener dialogClickListener) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
    builder.setMessage(rationale).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
  }

  /**
   * Creates an intent suitable for sharing the currently-selected photo to various messaging and social apps.
   * @return Intent if the intent could be constructed; null on failure.
   */
  private Intent createShareIntent(int index) {
    if (shareEnabled) {
      Intent shareMessageIntent = new Intent(Intent.ACTION_SEND);
      shareMessageIntent.setType("image/*");
      // Pass a local file Uri to the FileProvider service, it returns a Uri that Android can understand.
      String assetFile = getPhotoAssetPath(index);
      if (assetFile != "") {
        String fileExtStr = assetFile.substring(assetFile.lastIndexOf("."));
        long fileId = System.currentTimeMillis();
        String fileName = fileId + fileExtStr;
        File tempFile = new File(getFilesDir(), fileName);
        // Copy the asset into private storage so the FileProvider can serve it.
        try {
          InputStream is = getAssets().open(assetFile);
          byte[] buffer = new byte[1024];
          int count;
          FileOutputStream fos = new FileOutputStream(tempFile);
          while ((count = is.read(buffer, 0, 1024)) > 0) {
            fos.write(buffer, 0, count);
          }
          fos.close();
          is.close();
          // The authority is the package name plus ".provider".
          Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
          // Lets the receiving app read the content Uri without holding storage permission.
          shareMessageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareMessageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
          return null;
        }
        return shareMessageIntent;
      }
    }
    return null;
  }

  /**
   * Returns null when sharing is disabled or the share intent could not be built.
   */
  private Intent createShareChooser(int index) {
    if (shareEnabled) {
      Intent intent = createShareIntent(index);
      if (intent != null) {
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Returns the literal "" for an out-of-range index. Callers test the result with != "", which
   * only works because it is this same interned literal. Example: entry "lake.jpg" gives
   * "Gallery42611/gallery_0/lake.jpg". The same prefix is repeated in setAsWallpaperViaAttach and
   * in PhotoPagerAdapter.getItem.
   */
  private String getPhotoAssetPath(int index) {
    String assetFileName = "";
    String[] assetFiles = getResources().getStringArray(R.array.Gallery42611_photo_files);
    if (index >= 0 && index < assetFiles.length && assetFiles[index] != "") {
      String assetPath = "Gallery42611/gallery_0/";
      assetFileName = assetPath + assetFiles[index];
    }
    return assetFileName;
  }

  private void setWallpaper(int index) {
    if (wallpaperEnabled) {
      // Use the attach chooser unless this is an old device without attach support, which sets the wallpaper directly.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.isAttachPreferred()) {
        setAsWallpaperViaAttach(index);
      } else {
        String assetFile = getPhotoAssetPath(index);
        if (assetFile != "") {
          try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast finds it; cleared again on
            // failure so no success toast follows.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(assetFile);
            WallpaperManager.getInstance(this).setStream(is);
            is.close();
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Exports the photo to the Pictures folder, resolves its MediaStore Uri and offers a "set as"
   * chooser. wallpaperEnabled is always true inside this block, so the export uses the "wallpaper"
   * name.
   */
  private void setAsWallpaperViaAttach(int index) {
    if (wallpaperEnabled) {
      String assetFile = getPhotoAssetPath(index);
      if (assetFile != "") {
        // Export the photo to MediaStore (aka: external storage).
        Uri imageUri = exportPhotoToStorage(index, wallpaperEnabled);
        File externalFile = new File(imageUri.getPath());
        imageUri = findMediaUri(this, externalFile);
        if (imageUri != null) {
          // Pass the MediaStore Uri of the exported image to an ACTION_ATTACH_DATA chooser.
          Intent imageAttachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          imageAttachIntent.setDataAndType(imageUri, "image/*");
          imageAttachIntent.putExtra("mimeType", "image/*");
          // The chosen app reads the image through the MediaStore Uri, so it needs these grants.
          imageAttachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          
          Intent attachIntent = Intent.createChooser(imageAttachIntent, getString(R.string.set_as_chooser_title));
          attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(attachIntent);
          } catch (android.content.ActivityNotFoundException activityNotFound) {
            // With no app to take the attach intent, a custom handler is preferred; without one,
            // the wallpaper is set directly as in setWallpaper.
            if (WallpaperSupport.hasCustomHandler()) {
              WallpaperSupport.launchCustomHandler(this);
            } else {
              try {
                String assetFile2 = "";
                String[] assetFiles = getResources().getStringArray(R.array.Gallery42611_photo_files);
                if (index >= 0 && index < assetFiles.length && assetFiles[index] != "") {
                  String assetPath = "Gallery42611/gallery_0/";
                  assetFile2 = assetPath + assetFiles[index];
                }
                // No activity can handle the attach intent: set the wallpaper directly.
                if (assetFile2 != "") {
                  try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetFile2);
                    WallpaperManager.getInstance(this).setStream(is);
                    is.close();
                    getActivityTitleForAnalytics();
                  } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch(NullPointerException npe) {
                // Ignored.
              }
            }
          }
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state) { }

  /**
   * Refreshes the current page and the next one without forcing; on the last page refreshFragment
   * ignores position + 1.
   */
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    boolean currentState = captionsShown;
    // Refresh both the currently visible page and the next one, to ensure the captions display is up-to-date.
    refreshFragment(position, currentState, false);
    refreshFragment(position + 1, currentState, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.currentTarget = null;
    refreshFragment(position, captionsShown, false);
  }

  @Override protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery42611_activity_title);
  }

  @Override protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  /**
   * Maps each unpinned detail style to its pinned counterpart; any other style passes through
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int value = super.getDetailOverridesResId();
    // Use the pinned variant of the unpinned detail styles.
    if (value == R.style.DetailOverrides_UnpinnedWithBackgroundImage){
      value = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (value == R.style.DetailOverrides_UnpinnedNoImage){
      value = R.style.DetailOverrides_PinnedNoImage;
    }
    return value;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    // Ensure that the background color isn't manually set for us.
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    boolean canReachParent;
    // The parent is only reachable with the "material" theme.
    if (themeHelper.isThemeActive(this, "material")) {
      canReachParent = true;
    } else {
      canReachParent = false;
    }
    return canReachParent;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    // Default behaviour of the back button.
    super.onBackPressed();
  }

  /**
   * Group ids match onCreateContextMenu: 1 for wallpaper, 3 for share. Group 2 is consumed with no
   * action. Known groups return true even when their feature is off.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = pager.getCurrentItem();
    if (position != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            ensureStoragePermission();
          }
          return true;
        case 2:
          // Do nothing.
          return true;
        case 3:
          if (shareEnabled) {
            Intent chooserIntent = createShareChooser(position);
            if (chooserIntent != null) {
              startActivity(chooserIntent);
            }
          }
          return true;
        default:
          return super.onContextItemSelected(item);
      }
    } else {
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery42611_activity_title);
    // A fresh start takes captionsEnabled; a recreated activity takes the saved value, defaulting
    // to true.
    captionsShown = (savedInstanceState != null ? savedInstanceState.getBoolean(KEY_CAPTION_STATE, CONFIG_CAPTIONS_SHOWN_DEFAULT) : captionsEnabled);
    imageCache = ImageCache.getInstance(this);

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Register a receiver to show a Toast once the wallpaper has been changed.
    registerReceiver(wallpaperReceiver, intentFilter);
    
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Add a margin to the ViewPager's spacing.
    int pageMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMarginPx);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);
    if (restorePositionEnabled) {
      Bundle b = getIntent().getExtras();
      int pageParam = -1;
      // Start at the position passed in the launching intent, if any.
      if (b != null) {
        // -1 means the launching intent named no page, and the pager then stays on its first page.
        pageParam = b.getInt(KEY_INDEX_POSITION, pageParam);
      }
      if (pageParam != -1) {
        pager.setCurrentItem(pageParam, false);
      }
    }

    // The same banner load is repeated in onDelayedAdLoad.
    AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  /**
   * Adds context menu options for the photo pager.
   * Group 1 sets the selected photo as wallpaper; group 3 shares it (each only if the feature is enabled).
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // Selective removal based on feature flags.
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    // Added with group 0 and id R.id.share, which onOptionsItemSelected handles; it is never
    // removed from the menu.
    if (shareEnabled) {
      // Share is special -- we create this option at runtime.
      MenuItem shareMenuItem = null;
      shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareMenuItem != null) {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.captions:
      // The visible page is refreshed with force; other live fragments are updated without it.
      // Fragments created later read captionsShown in getItem.
      captionsShown = !captionsShown;
      int pagerPosition = pager.getCurrentItem();
      refreshFragment(pagerPosition, captionsShown, true);
      // The currently visible fragment is already refreshing, ensure all other items are as well.
      for (int i = 0; i < pagerAdapter.getCount(); ++i) {
        Fragment fragment = null;
        // Only fragments still weakly held are reached; cleared or collected references are
        // skipped.
        WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
        if (fragmentRef != null) {
          fragment = fragmentRef.get();
        }
        PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
        if (i != pagerPosition && pvf != null) {
          pvf.setCaptionsShown(captionsShown, false);
        }
      }
      return true;
    case R.id.share:
      Intent shareChooser = createShareChooser(pager.getCurrentItem());
      if (shareChooser != null) {
        startActivity(shareChooser);
      }
      return true;
    case R.id.set_as_wallpaper:
      ensureStoragePermission();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // Pairs with the request code 2 used in ensureStoragePermission.
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(pager.getCurrentItem());
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override protected void onRestoreInstanceState(Bundle state) {
    // Restore the captions display state chosen earlier by the user.
    if (state != null) {
      // Uses the same key and default as onCreate.
      captionsShown = state.getBoolean(KEY_CAPTION_STATE, CONFIG_CAPTIONS_SHOWN_DEFAULT);
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // Save the state of captionsShown.
    if (bundle != null) {
      // Read back in onCreate and onRestoreInstanceState.
      bundle.putBoolean(KEY_CAPTION_STATE, captionsShown);
    }
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * PhotoPagerAdapter provides an adapter for using ViewPager to display multiple photos.
   * Each photo is shown by its own fragment object.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Weak references keyed by position, so caption toggling can reach live fragments without
     * keeping them alive. Entries are cleared but never removed, so the map holds at most one per
     * page.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> weakRef = fragmentRefs.get(position);
      if (weakRef != null) {
        weakRef.clear();
      }
    }

    @Override
    public final int getCount() {
      // Count is read from resources on every call. The titles and captions arrays must be at
      // least this long, because getItem indexes all three by the same position.
      String photo_files[] = getResources().getStringArray(R.array.Gallery42611_photo_files);
      return photo_files.length;
    }
  
    @Override
    public final Fragment getItem(final int position) {
      Resources resources = getResources();
      if (resources != null) {
        String photo_files[] = resources.getStringArray(R.array.Gallery42611_photo_files);
        String photo_titles[] = resources.getStringArray(R.array.Gallery42611_photo_titles);
        String photo_captions[] = resources.getStringArray(R.array.Gallery42611_photo_captions);
        if (photo_files != null && photo_titles != null && photo_captions != null) {
          String photo = photo_files[position];
          String title = photo_titles[position];
          String caption = photo_captions[position];
          String assetPath = "Gallery42611/gallery_0/";

          // Connect captionsState and imageCache.
          return PhotoViewerFragment.newInstance(assetPath + photo, title, caption, captionsShown, imageCache);
        }
      }
      return null;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // Super reuses an existing fragment for this position or calls getItem; the old weak
      // reference is cleared before being replaced.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
        WeakReference<Fragment> weakRef = fragmentRefs.get(position);
        if (weakRef != null) {
          weakRef.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return obj;
    }
  }
}
