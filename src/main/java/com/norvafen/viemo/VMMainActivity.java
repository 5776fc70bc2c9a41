/*
 * Hosts a two-tab ViewPager (a home fragment and a video list fragment), swaps the options menu to
 * match the selected tab, and queues video downloads through the system DownloadManager. Queries
 * from the action-bar SearchView go to the home fragment. The download action first shows a
 * one-time rating prompt; after that it leads to the resolution picker, then a confirmation
 * dialog, then downloadVideo. A DownloadReceiver for download-complete broadcasts is registered in
 * onCreate, unregistered in onStop and registered again in onResume. The menu field is filled in
 * onCreateOptionsMenu and shared by the search, download and page-change code, so that code needs
 * the menu to exist first.
 */
package com.norvafen.viemo;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import capo.dailymotion.websdk.DMWebVideoView;

import com.common.util.CommonUtils;
import com.common.widget.dialog.DialogUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import sed.ve.provediodownloadr.R;

public class VMMainActivity extends BaseActivity {
    public static final String TAG = VMMainActivity.class.getSimpleName();

    /**
     * Public and static; this class only reads it, in onKeyDown, to step back through the web
     * player's history.
     */
    public static DMWebVideoView videoView;

    private AdView adView;
    private ProgressDialog progressDialog;
    private DownloadReceiver downloadReceiver;
    /**
     * Cached in onCreate from slot 1 of fragments; the options-menu and delete handlers call it
     * directly.
     */
    VideoListFragment downloadFragment;

    private ViewPager viewPager;
    private VMPagerSlidingTabStrip tabStrip;
    private FragmentListAdapter pagerAdapter;

    /**
     * Filled in parallel with titles by setupViewPager: index 0 is the home tab and index 1 the
     * video list, and getHomeFragment and getDownloadFragment rely on those slots.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> titles = new ArrayList<String>();
    private MenuItem searchMenuItem;
    private MenuItem downloadMenuItem;
    private SearchView searchView;
    /**
     * Set in onCreateOptionsMenu; the page listener, setupSearchView and setupDownloadMenuItem all
     * look items up in it.
     */
    private Menu menu;
    private MenuInflater menuInflater;
    /**
     * Keeps registration and unregistration paired. onCreate sets it to true, so the first
     * onResume does not register the receiver a second time.
     */
    private boolean receiverRegistered = false;
    /**
     * Kept so onResume can register the same receiver again with the same filter after onStop.
     */
    IntentFilter downloadFilter;

    /**
     * Pixel width stored by getScreenWidth; showResolutionPicker picks its dialog size from it.
     */
    private int screenWidth;

    private String destinationUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viemo_activity_main);
        hideSoftInput();
        setupAdView();

        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        WindowHelper.setTranslucentStatus(this, true);
        WindowHelper.setTranslucentNavigation(this, true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (VMPagerSlidingTabStrip) findViewById(R.id.pagertabstrip);

		// Hidden here, then made visible again by setupViewPager once the pages exist.
		tabStrip.setVisibility(View.GONE);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
        tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
        tabStrip.setTextColor(getResources().getColor(R.color.main_color_text));

        // Must run before registerDownloadReceiver and getDownloadFragment, because both read slot
        // 1 of fragments.
        setupViewPager();

        // The return value is ignored; the call is made only so that screenWidth is stored.
        getScreenWidth();

        registerDownloadReceiver();
        downloadFragment = getDownloadFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so the page-change listener can inflate a different menu later.
        menuInflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Must be stored before setupSearchView and setupDownloadMenuItem, which look up items in
        // it.
        this.menu = menu;
        setupSearchView();
        // With a null list, a click after the rating prompt only shows the "choose Video first"
        // toast.
        setupDownloadMenuItem(null);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // WebView history is walked first. A step back consumes the key, so super never sees
            // it and the app stays open; without history the key also reaches super.
            if (videoView.canGoBack())
            {
                videoView.goBack();
                return true;
            }
            else
            {
                handleBackKey();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                downloadFragment.refresh();
                break;

            case R.id.markall:
                downloadFragment.markAll();
                break;

            case R.id.unmarkall:
                downloadFragment.unmarkAll();
                break;

            case R.id.delete:
                // Confirmation is only asked for when something is marked; otherwise a toast is
                // shown and nothing is deleted.
                if (downloadFragment.hasSelectedItems()) {
                    showDeleteConfirm();
                }
                else {
                    Toast.makeText(getApplicationContext(), "No item selected", Toast.LENGTH_SHORT).show();
                }

                break;
        }
        // super is called for every item, including the ones already handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setup View Pager
     */
    private void setupViewPager() {
        tabStrip.setVisibility(View.VISIBLE);

        // The order of adds fixes the tab indices: home first at 0, video list second at 1.
        Fragment fragment = Fragment.instantiate(VMMainActivity.this, HomeFragment.class.getName(), null);
        fragments.add(fragment);
        // Locale.US keeps the upper-casing independent of the device language, so Turkish
        // dotless-i rules, for example, don't change the titles.
        titles.add(getString(R.string.title_home).toUpperCase(Locale.US));

        fragment = Fragment.instantiate(VMMainActivity.this, VideoListFragment.class.getName(), null);
        fragments.add(fragment);
        titles.add(getString(R.string.title_hot_music).toUpperCase(Locale.US));

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(),fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // menu.clear() drops the items together with their listeners. Returning to page 0
                // therefore re-inflates menu_main and rebinds both the download item and the
                // search view.
                if (position != 0) {
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_manager, menu);
                } else {
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_main, menu);

                    // Passing null again means the download item asks the user to choose a video
                    // first.
                    setupDownloadMenuItem(null);
                    setupSearchView();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setCurrentItem(0, true);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Show the delete confirmation dialog
     */
    private void showDeleteConfirm() {
        hideSoftInput();
        Dialog dialog = DialogUtils.createConfirmDialog(this,
                R.mipmap.ic_launcher,
                R.string.title_del,
                R.string.yes_del,
                R.string.no_del,
                R.string.descript_del, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Deletion happens only on confirm; cancel does nothing.
                        downloadFragment.deleteSelected();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves every key to default handling, so back closes the dialog
                // because it is cancelable.
                return false;
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Set up AdMob Ad
     */
    private void setupAdView() {
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
        // The ad is only built when a network is available; otherwise the container is hidden and
        // adView stays null.
        if (CommonUtils.isNetworkAvailable(this)) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.g);
            adLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Register Download Receiver
     */
    private void registerDownloadReceiver() {
        downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is built with the list returned here; onResume registers the same receiver
        // object and does not fetch the list again.
        ArrayList<VideoMeta> videos = getDownloadFragment().getVideos(this);

        downloadReceiver = new DownloadReceiver(this, videos);
        registerReceiver(downloadReceiver, downloadFilter);
        receiverRegistered = true;

    }

    /**
     * DownloadFragment
     * @return DownloadFragment obj
     */
    public VideoListFragment getDownloadFragment() {
        // Returns null when the list is empty or slot 1 holds a different fragment type.
        if (fragments != null && fragments.size() > 0) {
            Fragment fragment = fragments.get(1);
            if (fragment instanceof VideoListFragment) {
                return (VideoListFragment) fragment;
            }
        }

        return null;
    }

    /**
     * HomeFragment
     * @return HomeFragment obj
     */
    private HomeFragment getHomeFragment() {
        if (fragments != null && fragments.size() > 0) {
            Fragment fragment = fragments.get(0);
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }

        return null;
    }

    /**
     * Download a Video
     * @param vUrl
     * @param title
     * @return true once the download is enqueued
     */
    public boolean downloadVideo(final String vUrl, final String title) {
        hideSoftInput();
        try {
            // Every download goes into a DownloadAll folder under the external storage root; the
            // string already ends with a separator.
            String destination = Environment
                    .getExternalStorageDirectory()
                    + File.separator + "DownloadAll"
                    + File.separator;

            File dir = new File(destination);
            if (!dir.exists()) {
                dir.mkdir();
            }

            if (vUrl.contains(".mp4")) {
                destinationUrl = "file://" + destination + "/" + title + ".mp4";
            } else if (vUrl.contains(".3gp")) {
                destinationUrl = "file://" + destination + "/" + title + ".3gp";
            } else if (vUrl.contains(".avi")) {
                destinationUrl = "file://" + destination + "/" + title + ".avi";
            } else {
                throw new IOException("Unknown video type: " + vUrl);
            }

            // The title becomes part of the path, so the parsed path is checked against the
            // folder. A title such as "../x" resolves outside DownloadAll and is rejected before
            // anything is enqueued.
            Uri destinationUri = Uri.parse(destinationUrl);
            String destinationPath = destinationUri.getPath();
            if (destinationPath == null || !isInsideFolder(dir, new File(destinationPath))) {
                throw new IOException("Invalid file name: " + title);
            }

            Uri source = Uri.parse(vUrl);
            DownloadManager.Request request = new DownloadManager.Request(source);
            request.setDestinationUri(destinationUri);
            // The system notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The trailing separator
     * stops a sibling such as DownloadAllX from passing. For example, with base
     * "/sd/DownloadAll/", "/sd/DownloadAll/clip.mp4" passes, while "/sd/DownloadAllX/clip.mp4"
     * fails, and so does the folder itself.
     */
    private static boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Setup download menu item; asks for a rating on first use
     * @param videoItems
     */
    public void setupDownloadMenuItem(final ArrayList<VideoItem> videoItems) {
        hideSoftInput();
        // Rebinds the listener each time, replacing the video list the previous call captured.
        downloadMenuItem = menu.findItem(R.id.action_down);
        downloadMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // When "Rated" is missing or contains a 0, this click only shows the rating dialog
                // and stores "1". Later clicks go on to the picker or the toast.
                if (getSharedPreferences("pref", MODE_PRIVATE).getString("Rated","0").contains("0")) {
                    showRateDialog();
                    SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                    editor.putString("Rated", "1");
                    // commit writes synchronously, so the next click already sees "1".
                    editor.commit();
                }
                else
                {
                    if (videoItems == null) {
                        Toast.makeText(getApplicationContext(), "Please choose Video first.", Toast.LENGTH_SHORT).show();
                    } else {
                        showResolutionPicker(videoItems);
                    }
                }

                // false leaves the click unconsumed, so normal menu dispatch to
                // onOptionsItemSelected still runs.
                return false;
            }
        });
    }

    /**
     * Show the download confirmation dialog
     * @param videoItems
     * @param position
     */
    public void showDownloadConfirm(final ArrayList<VideoItem> videoItems, final int position) {
        hideSoftInput();
        Dialog dialog = DialogUtils.createConfirmDialog(this, R.mipmap.ic_launcher,
                R.string.title_down,
                R.string.yes_down,
                R.string.no_down,
                R.string.descript_down, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // position is the row picked in showResolutionPicker, so it indexes the
                        // same list the adapter shows.
                        boolean queued = downloadVideo(videoItems.get(position).getUrl(),
                                videoItems.get(position).getTitle());
                        Toast.makeText(getApplicationContext(),
                                queued ? "Downloading video! Please wait for a moment!" : "Download failed!",
                                Toast.LENGTH_LONG).show();

                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }



    @Override
    protected void onResume() {
        // Registers the receiver again only after onStop has unregistered it.
        if (!receiverRegistered) {
            registerReceiver(downloadReceiver, downloadFilter);
            receiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Unregistered on every stop; onResume restores it when the activity returns.
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }
        super.onStop();
    }

    /**
     * Create ProgressDialog
     */
    public void showProgressDialog() {
        // Each call replaces the field, so hideProgressDialog acts on the dialog created last.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    /**
     * Hide ProgressDialog
     */
    public void hideProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Run a search on the home tab
     * @param query
     */
    public void performSearch(String query) {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            // Moves to the home tab before searching; setupDownloadMenuItem(null) then drops any
            // resolution list bound earlier.
            viewPager.setCurrentItem(0, true);
            homeFragment.search(query);
            setupDownloadMenuItem(null);
        }
    }

    /**
     * Select Resolution list view
     * @param videoItems
     */
    public void showResolutionPicker(final ArrayList<VideoItem> videoItems) {
        //dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.MyDialog));
        View view = getLayoutInflater().inflate(R.layout.viemo_layout_video_resolution, null);
        ListView resolutionList = (ListView) view.findViewById(R.id.list_resolution);

        // The dialog is created before its content view exists; setView below attaches the
        // inflated layout to it.
        final AlertDialog dialog = builder.create();

        TextView dialogText = (TextView)view.findViewById(R.id.cancel_download);
        dialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        //set list
        final ResolutionAdapter adapter = new ResolutionAdapter(this, videoItems);
        resolutionList.setAdapter(adapter);
        resolutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long arg) {
                // Opens the confirmation for the chosen row and then closes the picker.
                showDownloadConfirm(videoItems, position);
                dialog.dismiss();
            }
        });

        adapter.notifyDataSetChanged();
        dialog.setView(view);

        // Outside taps don't close the picker; the cancel text or a row pick does.
        dialog.setCanceledOnTouchOutside(false);
        // Showing a floating dialog resets its window to wrap_content, so the size is set after
        // show(). It is picked from the pixel width stored by getScreenWidth in onCreate. For
        // example, an 800 px wide screen gets a 720x800 window, and a 1440 px screen gets
        // 1080x1200.
        dialog.show();
        // A 600 px screen falls to the last branch and gets a 480x533 window, as does a width of 0
        // if screenWidth was never stored.
        if (screenWidth >= 1080) {
            dialog.getWindow().setLayout(1080, 1200);
        } else if (screenWidth < 1080 && screenWidth >= 720) {
            dialog.getWindow().setLayout(720, 800);
        } else if (screenWidth < 720) {
            dialog.getWindow().setLayout(480, 533);
        }
    }

    /**
     * Get the width of screen
     * @return the screen width in pixels
     */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Stores and returns the width in a single step.
        return screenWidth = size.x;
    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard() {
        // Does nothing until setupSearchView has assigned searchView.
        if (searchView != null) {
            searchView.clearFocus();
            CommonUtils.hideSoftKeyboard(this, searchView);
        }
    }

    /**
     * Set Up SearchView
     */
    public void setupSearchView() {
        hideSoftInput();
        // Needs the search item from menu_main; both callers run it right after menu_main has been
        // inflated.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        // The hint text is wrapped in a white font tag and rendered through Html.
        searchView
                .setQueryHint(Html.fromHtml("<font color = #ffffff>"
                        + getResources().getString(R.string.title_search) + "</font>"));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Uses the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                performSearch(s);
                // Returning false lets the SearchView also perform its default submit action after
                // performSearch runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus collapses the action view and clears the text, so the next search
                // starts empty.
                if (!hasFocus) {
                    MenuItem searchAction = menu.findItem(R.id.action_search);

                    // findItem returns null when the current menu has no search item, so the
                    // collapse is skipped in that case.
                    if (searchAction != null) {
                        searchAction.collapseActionView();
                    }

                    searchView.setQuery("", false);
                }
            }
        });
    }
}
