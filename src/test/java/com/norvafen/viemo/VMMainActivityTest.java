/*
 * Robolectric tests that drive VMMainActivity through its real views: the tab strip, the
 * action-bar menu, dialogs, the web view and key events. The main looper is idled after each step
 * so posted work runs. Downloads are checked through the shadow DownloadManager, messages through
 * ShadowToast, and files through the DownloadAll folder on external storage. Each test opens its
 * own activity with start(), so folder contents and network state must be set up before that call.
 */
package com.norvafen.viemo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sed.ve.provediodownloadr.R;

@RunWith(RobolectricTestRunner.class)
public class VMMainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The folder VideoListFragment scans and the folder downloads are checked against.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "DownloadAll");
    private ActivityController<VMMainActivity> controller;
    private VMMainActivity activity;
    private Menu menu;

    private void start() {
        // setup runs create, start, post-create, resume and visible, so the fragments and menu
        // exist afterwards.
        controller = Robolectric.buildActivity(VMMainActivity.class).setup();
        activity = controller.get();
        // Runs tasks posted during startup, such as menu creation, before the menu is read.
        idle();
        // The menu comes from the ActionMenuView holding the download action's view, so this works
        // only while action_down is shown in the bar.
        menu = ((ActionMenuView) activity.findViewById(R.id.action_down).getParent()).getMenu();
    }

    private static void idle() {
        // Robolectric's paused looper queues posted work, and idle runs everything due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tab(int position) {
        ((ViewGroup) activity.findViewById(R.id.pagertabstrip)).getChildAt(position).performClick();
        idle();
    }

    private void select(int itemId) {
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private void back() {
        // Both down and up events are sent, since Activity acts on the back key when it is
        // released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private String destination(int id) {
        // The path of the destination URI set on the enqueued request.
        return shadowOf(downloads().getRequest(id)).getDestination().getPath();
    }

    @Test
    public void opensWithActionBarTabsPagesAndAd() {
        start();
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(R.id.action_search, menu.getItem(0).getItemId());
        ViewGroup tabs = activity.findViewById(R.id.pagertabstrip);
        assertEquals("HOME", ((TextView) tabs.getChildAt(0)).getText());
        assertEquals("DOWNLOADS", ((TextView) tabs.getChildAt(1)).getText());
        // The home web view and the downloads list both sit directly in the pager.
        assertEquals(activity.findViewById(R.id.pager), VMMainActivity.videoView.getParent());
        assertEquals(activity.findViewById(R.id.pager), activity.getDownloadFragment().getView().getParent());
        View ad = ((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildAt(0);
        // The ad view is the first child of layout_ad and must be on screen.
        assertTrue(ad instanceof AdView && ad.isShown());
    }

    @Test
    public void hidesAdAreaWithoutNetwork() {
        // With no active network, isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ad).getVisibility());
    }

    // menu_manager on the second tab, menu_main back and bound on the first
    @Test
    public void switchingTabsSwapsTheMenus() {
        start();
        tab(1);
        // On the downloads tab, refresh is the first menu item.
        assertEquals(R.id.action_refresh, menu.getItem(0).getItemId());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        assertNull(menu.findItem(R.id.markall));
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("x", true);
        // The search view from the rebuilt menu still drives the web view.
        assertEquals(app.getString(R.string.search_url) + "x", shadowOf(VMMainActivity.videoView).getLastLoadedUrl());
        select(R.id.action_down);
        // The first download tap stores Rated as "1" even before the rating dialog is answered.
        assertEquals("1", activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("Rated", "0"));
    }

    @Test
    public void backGoesBackInTheWebViewThenLeaves() {
        start();
        // Two history entries let the web view go back once.
        shadowOf(VMMainActivity.videoView).pushEntryToHistory("https://a/1");
        shadowOf(VMMainActivity.videoView).pushEntryToHistory("https://a/2");
        back();
        assertEquals(1, shadowOf(VMMainActivity.videoView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With one entry left there is nothing to go back to, so back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchLoadsTheSearchPageAndHidesTheKeyboard() {
        start();
        assertEquals(app.getString(R.string.home_url), shadowOf(VMMainActivity.videoView).getLastLoadedUrl());
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The keyboard is shown first so the test can see that the search hides it.
        keyboard.showSoftInput(search, 0);
        search.setQuery("cats & dogs", true);
        // URLEncoder turns spaces into + and & into %26, so "cats & dogs" becomes cats+%26+dogs.
        assertEquals(app.getString(R.string.search_url) + "cats+%26+dogs",
                shadowOf(VMMainActivity.videoView).getLastLoadedUrl());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    // A page's videos reach the picker; Cancel and No enqueue nothing, Yes does
    @Test
    public void pickedVideoIsDownloadedThroughPickerAndConfirm() {
        start();
        select(R.id.action_down); // the first tap only asks for a rating
        press(BUTTON_NEGATIVE);
        WebViewClient client = shadowOf(VMMainActivity.videoView).getWebViewClient();
        client.onPageStarted(VMMainActivity.videoView, "https://site/v", null);
        // The .css URL is ignored; only the .mp4 URL, query included, is collected.
        client.onLoadResource(VMMainActivity.videoView, "https://cdn/style.css");
        client.onLoadResource(VMMainActivity.videoView, "https://cdn/clip.mp4?q=1");
        client.onPageFinished(VMMainActivity.videoView, "https://site/v");

        select(R.id.action_down);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(480, picker.getWindow().getAttributes().width); // for a 320 px wide screen
        assertEquals(533, picker.getWindow().getAttributes().height);
        picker.findViewById(R.id.cancel_download).performClick();
        assertFalse(picker.isShowing());

        // No comes first and must enqueue nothing; Yes then enqueues the one request counted
        // below.
        for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            select(R.id.action_down);
            ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.list_resolution);
            assertEquals(1, rows.getCount());
            assertEquals("https://cdn/clip.mp4?q=1", ((TextView) rows.getAdapter().getView(0, null, rows)).getText());
            // Choosing the row opens the confirm dialog that press answers.
            rows.performItemClick(null, 0, 0);
            press(button);
        }
        assertEquals("Downloading video! Please wait for a moment!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
        assertEquals("https://cdn/clip.mp4?q=1", shadowOf(downloads().getRequest(0)).getUri().toString());
        // Only the folder and the .mp4 ending of the file name are fixed.
        assertTrue(destination(0).startsWith(folder + "/") && destination(0).endsWith(".mp4"));
    }

    @Test
    public void downloadTakesTheFirstKnownExtensionAndStaysInItsFolder() {
        start();
        // The URL holds .3gp before .avi, so the file is named a.3gp.
        activity.downloadVideo("https://cdn/a.3gp?alt=.avi", "a");
        activity.downloadVideo("https://cdn/b.avi", "b");
        // The ../ title would reach outside the folder; the count of 2 below shows this request is
        // not enqueued.
        activity.downloadVideo("https://cdn/c.mp4", "../c");
        // a video of no known type is neither enqueued nor reported as downloading
        activity.showDownloadConfirm(new ArrayList<>(Arrays.asList(new VideoItem("d", "https://cdn/d.webm"))), 0);
        press(BUTTON_POSITIVE);
        assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, downloads().getRequestCount());
        assertEquals(new File(folder, "a.3gp"), new File(destination(0)));
        assertEquals(new File(folder, "b.avi"), new File(destination(1)));
    }

    @Test
    public void firstDownloadTapAsksForRatingAndYesOpensTheStore() {
        start();
        select(R.id.action_down);
        // The rating dialog appears in place of the "choose video" toast.
        assertNull(ShadowToast.getLatestToast());
        press(BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI carries the app's package name.
        assertEquals("market://details?id=sed.ve.provediodownloadr", store.getDataString());
        select(R.id.action_down);
        // No page has loaded a video, so the second tap reports that nothing is chosen.
        assertEquals("Please choose Video first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsTabListsMarksDeletesAndRefreshes() throws Exception {
        // Files are made before start so the first scan finds them.
        folder.mkdirs();
        for (String name : new String[] {"a.mp4", "b.3gp", "notes.txt"}) {
            new File(folder, name).createNewFile();
        }
        start();
        tab(1);
        ListView list = activity.getDownloadFragment().getListView();
        // notes.txt is not listed, leaving the two video files.
        assertEquals(2, list.getCount());
        select(R.id.delete);
        // Delete with nothing marked shows this toast instead of a dialog.
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        select(R.id.markall);
        assertEquals(2, list.getCheckedItemCount());
        select(R.id.unmarkall);
        // Marks only row 0, a.mp4, since rows are sorted by name.
        list.performItemClick(null, 0, 0);
        select(R.id.delete);
        press(BUTTON_POSITIVE);
        assertFalse(new File(folder, "a.mp4").exists());
        assertEquals(1, list.getCount());
        assertEquals("b.3gp", list.getItemAtPosition(0).toString());

        new File(folder, "c.avi").createNewFile();
        // Refresh rescans the folder and picks up c.avi.
        select(R.id.action_refresh);
        assertEquals(2, list.getCount());
    }

    // Not received while the activity is stopped, received again after onResume
    @Test
    public void finishedDownloadShowsOnTheDownloadsTab() {
        start();
        activity.downloadVideo("https://cdn/clip.mp4", "clip");
        // Request 0 is marked successful, so the receiver's query finds STATUS_SUCCESSFUL.
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        ListView list = activity.getDownloadFragment().getListView();

        controller.pause().stop();
        app.sendBroadcast(complete);
        idle();
        assertEquals(0, list.getCount());
        controller.restart().resume();
        app.sendBroadcast(complete);
        idle();
        // The row text is the file name taken from the local URI.
        assertEquals("clip.mp4", list.getItemAtPosition(0).toString());
    }
}
