/*
 * Robolectric tests that drive the event photo album screens against a fresh API server, logged in
 * as zhangsan before each test. Each test opens the album through openAlbum, which waits for the
 * seeded photos. From there it taps through to the full-screen pager or the upload screen. Helpers
 * read grid adapters, texts and drawables back as the user sees them, and server.table shows what
 * the server stored. Loading, liking, deleting, uploading and saving finish asynchronously, so
 * every check of their result goes through TestServer.waitUntil.
 */
package com.valvadex.wedoli.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.object.ObjEventPhoto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The photo album of eid 8 "简历写作线上公开课", as zhangsan (uid 1): seed photo 5 (lisi's) is viewed,
 * liked and unliked and saved, photo 6 (zhangsan's) is deleted, two photos are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class EventAlbumTest {

	/**
	 * The API server this test's screens talk to; setUp starts it anew, and the tests read it back
	 * through table and requestCount.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The password is read from the seeded users table, so the login follows whatever the seed
		// holds.
		String password = find(server.table("users"), "loginname", "zhangsan").getString("password");
		LoginActivity login = TestServer.login("zhangsan", password);
		// Takes the screen the login started off its queue; the tests need only the logged-in
		// session and open the album directly.
		shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void viewPhotoFullScreenThenLikeAndUnlikeIt() {
		ActivityController<EventPhotoAlbumActivity> album = openAlbum();
		assertEquals("简历写作线上公开课", ((TextView) album.get().findViewById(R.id.tv_event_title)).getText().toString());
		List<String> pids = pids(album.get());
		EventImagePagerActivity pager = openPhoto(album.get(), "5");
		final TextView desc = (TextView) pager.findViewById(R.id.event_photo_desc);
		// The description arrives after the pager loads the photo's details, so the test waits for
		// it rather than reading it at once.
		TestServer.waitUntil(() -> desc.getText().toString().equals("公开课的课件截图"));
		assertEquals(View.VISIBLE, desc.getVisibility());
		// The counter is the one-based position over the album's count; if pid 5 were third of
		// four photos it would read "3/4".
		assertEquals((pids.indexOf("5") + 1) + "/" + pids.size(), text(pager, R.id.tv_photo_num));
		// lisi's photo, liked by no one: no count, no delete control
		assertEquals(View.GONE, pager.findViewById(R.id.tv_event_photo_zan).getVisibility());
		// Photo 5 is lisi's, so zhangsan gets no delete control.
		assertEquals(View.GONE, pager.findViewById(R.id.img_event_photo_del).getVisibility());
		assertEquals(R.drawable.icon_event_photo_zan, icon(pager));

		// a tap on the photo hides the bars, a second shows them again
		View photo = pager.findViewById(R.id.pager).findViewById(R.id.image);
		photo.performClick();
		assertEquals(View.GONE, pager.findViewById(R.id.layout_top_event_photo).getVisibility());
		assertEquals(View.GONE, pager.findViewById(R.id.layout_event_photo_control).getVisibility());
		photo.performClick();
		assertEquals(View.VISIBLE, pager.findViewById(R.id.layout_event_photo_control).getVisibility());

		pager.findViewById(R.id.layout_event_photo_zan).performClick();
		// One like shows a count of "1" and swaps the icon to the liked drawable, both only after
		// the server replies.
		TestServer.waitUntil(() -> text(pager, R.id.tv_event_photo_zan).equals("1") && icon(pager) == R.drawable.icon_event_photo_zaned);
		assertEquals(View.VISIBLE, pager.findViewById(R.id.tv_event_photo_zan).getVisibility());
		// A laud row for pid 5 and uid 1 (zhangsan) must now exist on the server.
		assertNotNull(lauds(5, 1));

		// A second tap on the same control unlikes; with zero likes the count is hidden again and
		// the row is removed.
		pager.findViewById(R.id.layout_event_photo_zan).performClick();
		TestServer.waitUntil(() -> icon(pager) == R.drawable.icon_event_photo_zan);
		assertEquals(View.GONE, pager.findViewById(R.id.tv_event_photo_zan).getVisibility());
		assertNull(lauds(5, 1));
	}

	@Test
	public void deleteMyOwnPhoto() {
		ActivityController<EventPhotoAlbumActivity> album = openAlbum();
		EventImagePagerActivity pager = openPhoto(album.get(), "6");
		final View delete = pager.findViewById(R.id.img_event_photo_del);
		// Photo 6 is zhangsan's own, so the delete control shows once the details load.
		TestServer.waitUntil(() -> delete.getVisibility() == View.VISIBLE);
		delete.performClick();
		// A successful delete closes the pager.
		TestServer.waitUntil(() -> pager.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// find compares as strings, so the numeric pid matches however the table stores it.
		assertNull(find(server.table("eventphotos"), "pid", 6));

		// back in the album, the photo is gone
		album.pause().resume();
		TestServer.waitUntil(() -> !pids(album.get()).contains("6"));
		assertTrue(pids(album.get()).contains("5"));
	}

	@Test
	public void uploadTwoPhotosFromTheGallery() throws Exception {
		ActivityController<EventPhotoAlbumActivity> album = openAlbum();
		int before = pids(album.get()).size();
		album.get().findViewById(R.id.tv_upload_photo).performClick();
		// The upload tap starts the upload screen, and the event id must travel with it.
		Intent intent = shadowOf(album.get()).getNextStartedActivity();
		assertEquals("8", intent.getStringExtra("event_eid"));
		EventPhotoUploadActivity upload = start(EventPhotoUploadActivity.class, intent);

		// nothing picked yet: the screen says so and posts nothing
		int posts = server.requestCount("addEventPhoto");
		upload.findViewById(R.id.tv_upload).performClick();
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, server.requestCount("addEventPhoto"));

		GridView grid = (GridView) upload.findViewById(R.id.gridview);
		// The two sizes differ so their PNG bytes differ, and the order in the album can be told
		// apart.
		byte[] first = png(40, 30), second = png(30, 40);
		// Each pick uses its own content URI, so each registered stream is read for its own
		// picture.
		pick(upload, grid, Uri.parse("content://media/external/images/media/81"), first);
		pick(upload, grid, Uri.parse("content://media/external/images/media/82"), second);
		// two pictures and the add tile
		assertEquals(3, grid.getAdapter().getCount());

		upload.findViewById(R.id.tv_upload).performClick();
		TestServer.waitUntil(() -> upload.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		album.pause().resume();
		// Waits until the reloaded album holds exactly two more photos than before.
		TestServer.waitUntil(() -> pids(album.get()).size() == before + 2);
		// the newest first: the second picture, then the first
		List<ObjEventPhoto> shown = photos(album.get());
		// The thumbnail URL is fetched and compared byte for byte with the uploaded PNG.
		assertArrayEquals(second, read(shown.get(0).thumb));
		assertArrayEquals(first, read(shown.get(1).thumb));
		for (int i = 0; i < 2; i++) {
			JSONObject stored = find(server.table("eventphotos"), "pid", shown.get(i).pid);
			// Each new row must belong to event 8 and to uid 1, zhangsan.
			assertEquals(8, stored.optInt("eid"));
			assertEquals(1, stored.optInt("uid"));
		}
	}

	/** Native graphics: MediaStore.insertImage decodes the saved file with ImageDecoder, which the legacy mode lacks. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savePhotoToTheGallery() throws Exception {
		// Saving goes to external storage, so the shadow reports it mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<EventPhotoAlbumActivity> album = openAlbum();
		EventImagePagerActivity pager = openPhoto(album.get(), "5");
		pager.findViewById(R.id.img_event_photo_download).performClick();
		// the picture is downloaded and saved off the main thread; the media scanner is told of it last
		Intent[] scan = new Intent[1];
		TestServer.waitUntil(() -> {
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// Keeps the last scan broadcast seen; the one-element array lets the lambda hand
				// the Intent out.
				scan[0] = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) ? sent : scan[0];
			}
			return scan[0] != null;
		});

		// a JPEG of the 16x16 picture under zalmenex/, and the media scanner told of it
		File[] saved = new File(Environment.getExternalStorageDirectory(), "zalmenex").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The seeded picture is 16 pixels wide, so the saved JPEG decodes to the same width.
		assertEquals(16, picture.getWidth());
		assertEquals(Uri.fromFile(saved[0]), scan[0].getData());
		TestServer.waitUntil(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));

		// a reply that is not a picture saves nothing, and says so
		ArrayList<String> urls = pager.getIntent().getStringArrayListExtra("image_urls");
		// Every URL in the copied intent is pointed at the /policy endpoint, whose reply is not a
		// picture.
		Collections.fill(urls, server.baseUrl() + "/policy");
		// A second pager is started from a copy of the first one's intent with only the URL list
		// replaced.
		EventImagePagerActivity notPicture = start(EventImagePagerActivity.class, new Intent(pager.getIntent()).putStringArrayListExtra("image_urls", urls));
		notPicture.findViewById(R.id.img_event_photo_download).performClick();
		TestServer.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		// The folder still holds only the first save.
		assertEquals(1, saved[0].getParentFile().listFiles().length);
	}

	// ---- the screens ----

	/** The album as the event's detail opens it, once loaded. */
	private static ActivityController<EventPhotoAlbumActivity> openAlbum() {
		// The extras match the ones the event's detail screen passes: its title and eid 8.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventPhotoAlbumActivity.class)
				.putExtra("event_title", "简历写作线上公开课").putExtra("event_eid", "8");
		// setup runs the album through create, start and resume, so its first load is under way.
		ActivityController<EventPhotoAlbumActivity> album = Robolectric.buildActivity(EventPhotoAlbumActivity.class, intent).setup();
		// Photo 5 is in the seed, so its arrival marks the list as loaded.
		TestServer.waitUntil(() -> pids(album.get()).contains("5"));
		return album;
	}

	/** Taps the photo's cell and opens the full-screen pager it starts. */
	private static EventImagePagerActivity openPhoto(EventPhotoAlbumActivity album, String pid) {
		GridView grid = grid(album);
		// The adapter's order is the grid's order, so a pid's index is also its cell position.
		int position = pids(album).indexOf(pid);
		// A fresh cell view is built for the click, since Robolectric lays out no visible cells.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
		Intent intent = shadowOf(album).getNextStartedActivity();
		// The pager's index must point at the tapped pid within the id list it receives.
		assertEquals(pid, intent.getStringArrayListExtra("image_ids").get(intent.getIntExtra("image_index", -1)));
		return start(EventImagePagerActivity.class, intent);
	}

	/** Taps the add tile, and the gallery hands back the picture. */
	private static void pick(EventPhotoUploadActivity upload, GridView grid, Uri picture, byte[] png) {
		// The add tile is always the last cell, after every picked picture.
		int tile = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, grid.getAdapter().getItemId(tile));
		IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The shadow resolver hands these PNG bytes to whoever opens the URI, as the gallery's
		// content would be.
		shadowOf(upload.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
		// Returns the URI as the gallery's OK result, which the upload screen adds to its grid.
		shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Fails early if the intent targets another screen or names no component.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	// ---- what the user sees ----

	private static GridView grid(EventPhotoAlbumActivity album) {
		// The pull-to-refresh wrapper holds the actual GridView, which owns the adapter.
		return ((PullToRefreshGridView) album.findViewById(R.id.photo_album_gridview)).getRefreshableView();
	}

	/** The photos the album's cells show, in order. */
	private static List<ObjEventPhoto> photos(EventPhotoAlbumActivity album) {
		GridView grid = grid(album);
		List<ObjEventPhoto> photos = new ArrayList<ObjEventPhoto>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			photos.add((ObjEventPhoto) grid.getAdapter().getItem(i));
		}
		return photos;
	}

	private static List<String> pids(EventPhotoAlbumActivity album) {
		List<String> pids = new ArrayList<String>();
		for (ObjEventPhoto photo : photos(album)) {
			pids.add(photo.pid);
		}
		return pids;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The drawable resource the like control shows. */
	private static int icon(EventImagePagerActivity pager) {
		// Resolves the ImageView's drawable back to the resource id it was created from, so states
		// can be compared by id.
		return shadowOf(((ImageView) pager.findViewById(R.id.img_event_photo_zan)).getDrawable()).getCreatedFromResId();
	}

	private static byte[] png(int width, int height) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank ARGB_8888 bitmap of the given size; PNG is lossless, so the quality argument has
		// no effect.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	private static byte[] read(String url) throws Exception {
		// The stream is closed even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads 8 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		}
	}

	// ---- what the server stored ----

	private JSONObject lauds(int pid, int uid) {
		JSONArray lauds = server.table("eventphotolauds");
		for (int i = 0; i < lauds.length(); i++) {
			// First row matching both pid and uid wins; null when there is none.
			if (lauds.optJSONObject(i).optInt("pid") == pid && lauds.optJSONObject(i).optInt("uid") == uid) {
				return lauds.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray table, String key, Object value) {
		for (int i = 0; i < table.length(); i++) {
			// Values are compared as strings, so 6 and "6" match, and a row lacking the key yields
			// "" and matches no non-empty value.
			if (table.optJSONObject(i).optString(key).equals(String.valueOf(value))) {
				return table.optJSONObject(i);
			}
		}
		return null;
	}
}
