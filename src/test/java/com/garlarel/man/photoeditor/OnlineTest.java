/*
 * Runs the screens that load lists from the network against the stub server. list waits until a
 * list's adapter reaches a given item count, so each page's load is awaited through the count.
 * Stickers go from categories to a paged list; scrolling to the end adds a loading row and then
 * the next page, and a tap returns a url up through each parent to the editor, which downloads it
 * as a sticker. Further tests check scrolling while offline, overlays, and the message shown when
 * the server is down.
 */
package com.garlarel.man.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlarel.man.photoeditor.activity.OverlayActivity;
import com.garlarel.man.photoeditor.activity.PhotoEditActivity;
import com.garlarel.man.photoeditor.activity.StickerCategoryActivity;
import com.garlarel.man.photoeditor.activity.StickerListActivity;
import com.garlarel.man.photoeditor.view.sticker.ImageStickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

public class OnlineTest extends AppTest {

    static RecyclerView list(Activity activity, int count) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.listFrame);
        // Waits for the exact count: reaching the wanted length is how a finished page load is
        // detected.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Hands the picked url back to the editor and waits for it to stand on the photo. */
    static void assertOnPhoto(PhotoEditActivity edit, Activity picker, String file) throws Exception {
        returnResult(edit, picker);
        final ViewGroup photo = edit.findViewById(R.id.lout_photo);
        // The picked image is added as a third child once its download finishes; it is compared
        // with the served file at (24, 24).
        waitFor(() -> photo.getChildCount() == 3);
        Bitmap sticker = ((ImageStickerView) photo.getChildAt(2)).getbitmap();
        Bitmap served = BitmapFactory.decodeFile("stubs/data/" + file);
        assertEquals(served.getPixel(24, 24), sticker.getPixel(24, 24));
    }

    @Test
    public void stickerCategoryPagesOfStickersAndATapPutsOneOnThePhoto() throws Exception {
        PhotoEditActivity edit = PhotoEditTest.openEditor();
        edit.findViewById(R.id.lout_sticker).performClick();
        StickerCategoryActivity categories = next(edit);
        final RecyclerView categoryList = list(categories, 2);
        // Waits for the first category's thumbnail to load before tapping it.
        waitFor(() -> ((ImageView) categoryList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSticker)).getDrawable() != null);
        HairTest.click(categoryList, 0);

        StickerListActivity stickers = next(categories);
        RecyclerView stickerList = list(stickers, StubServer.PAGE_SIZE);
        // Scrolling to the end appends one loading row of view type 1 after the first page.
        stickerList.scrollBy(0, 2000);
        assertEquals(StubServer.PAGE_SIZE + 1, stickerList.getAdapter().getItemCount());
        assertEquals(1, stickerList.getAdapter().getItemViewType(StubServer.PAGE_SIZE));
        // The loading row is then replaced by the second page, which brings the total to 8.
        list(stickers, 8);
        stickerList.scrollToPosition(7);
        HairTest.click(stickerList, 7);
        assertTrue(stickers.isFinishing());
        assertEquals("http://media.example/stickers/1_Mustache/08.png", shadowOf(stickers).getResultIntent().getStringExtra("url"));

        // The categories screen passes the url on and finishes, and the editor then receives it
        // from that screen.
        returnResult(categories, stickers);
        assertTrue(categories.isFinishing());
        assertOnPhoto(edit, categories, "stickers/1_Mustache/08.png");
    }

    @Test
    public void scrollWhileOfflineAddsNoLoadingRowAndTheNextOnlineScrollLoadsThePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        StickerListActivity stickers = start(StickerListActivity.class, new Intent(context, StickerListActivity.class).putExtra("cat_id", "1"));
        RecyclerView stickerList = list(stickers, StubServer.PAGE_SIZE);
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        stickerList.scrollBy(0, 2000);
        frames();
        assertEquals(StubServer.PAGE_SIZE, stickerList.getAdapter().getItemCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Scrolling up and back down reaches the end again, which triggers the page load now that
        // the device is online.
        stickerList.scrollBy(0, -2000);
        stickerList.scrollBy(0, 2000);
        list(stickers, 8);
    }

    @Test
    public void overlayTapPutsItOnThePhoto() throws Exception {
        PhotoEditActivity edit = PhotoEditTest.openEditor();
        edit.findViewById(R.id.lout_overlays).performClick();
        OverlayActivity overlays = next(edit);
        HairTest.click(list(overlays, 3), 1);
        assertEquals("http://media.example/overlays/02.png", shadowOf(overlays).getResultIntent().getStringExtra("url"));
        assertOnPhoto(edit, overlays, "overlays/02.png");
    }

    @Test
    public void listsSayTryLaterWhenTheServerIsDown() throws Exception {
        // The shared server is stopped for this test and started again in finally, so later tests
        // and stopServer find it running.
        server.stop();
        try {
            start(StickerCategoryActivity.class, null);
            waitFor(() -> "Please try later!! No sticker found".equals(ShadowToast.getTextOfLatestToast()));
            start(OverlayActivity.class, null);
            waitFor(() -> "Please try later!! No overlays found".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = StubServer.start(new File("stubs/data"), new File("target/stub.jks"));
        }
    }
}
