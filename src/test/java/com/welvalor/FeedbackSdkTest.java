/*
 * Robolectric tests that drive the feedback SDK's activities against a local StubServer. Each test
 * starts the server in setUp, publishes its address through the StubRedirect system property and
 * sets FeedbackConfig credentials. Tests build activities, act on views found by resource id, and
 * poll with waitFor, which sleeps and also advances the main looper so HTTP replies reach the UI
 * callbacks. The feedback list is read through list and item, and item skips the header row. The
 * picture test also registers the Media provider, which serves the rows the image picker lists.
 */
package com.welvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.activity.FeedbackMainActivity;
import com.welvalor.sdk.activity.FeedbackMineActivity;
import com.welvalor.sdk.activity.ImageSelectActivity;
import com.welvalor.sdk.activity.ImageShowActivity;
import com.welvalor.sdk.model.FeedbackItem;
import com.welvalor.sdk.util.AppUtil;
import com.welvalor.sdk.volley.client.HttpClient;
import com.welvalor.sdk.volley.client.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubRedirect;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSdkTest {

    /**
     * Started fresh for every test and stopped in tearDown, so posts made in one test never show
     * up in another.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port. url() then reports the real address, and
        // setting it as the StubRedirect property is how the code under test reaches this server.
        server = StubServer.start(0);
        System.setProperty(StubRedirect.PROPERTY, server.url());
        // FeedbackConfig is a singleton, so these credentials carry over between tests. A test
        // that replaces them, as aRefusedPostShowsTheServersMessage does, depends on this line to
        // restore them for the next test.
        FeedbackConfig.getInstance().setCredentials("feedback-demo-key", "feedback-demo-secret");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property stops any later code from being redirected to a server that is
        // already stopped.
        System.clearProperty(StubRedirect.PROPERTY);
    }

    /**
     * Makes up to 100 rounds. Each round sleeps 50 ms of real time for the network threads and
     * then idles the main looper for 100 ms of simulated time, so posted and delayed runnables
     * run. That gives about 5 s of wall time, after which the final assert fails the test instead
     * of letting it hang.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    /**
     * This adapter holds the header row at position 0 and a footer row at the end, with the posts
     * in between.
     */
    private static ListAdapter list(Activity activity) {
        return ((ListView) activity.findViewById(R.id.feedback_content_drop_down_list_view)).getAdapter();
    }

    private static FeedbackItem item(Activity activity, int index) {
        // The + 1 skips the header, so item(activity, 0) is the newest post in the list.
        return (FeedbackItem) list(activity).getItem(index + 1);
    }

    private FeedbackMainActivity startMain() throws Exception {
        final FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class,
                new Intent(app, FeedbackMainActivity.class)).setup().get();
        // Waiting here makes sure the first load has finished, so every test that starts from
        // startMain can count from 3.
        waitFor(() -> list(main).getCount() == 3); // header, the answered seed post, footer
        return main;
    }

    private static void commit(Activity main, String text) {
        // Typing into this view only reaches the activity if the adapter hands back its live
        // header view here, not a fresh copy. Every header helper in this class relies on that.
        View header = list(main).getView(0, null, null);
        ((EditText) header.findViewById(R.id.feedback_content_edit_text)).setText(text);
        ((EditText) header.findViewById(R.id.feedback_contact_edit_text)).setText("13800000000");
        // The contact field is filled the same way each time, so the content text is the only
        // thing that changes between commits.
        header.findViewById(R.id.commit_button).performClick();
    }

    @Test
    public void commitPostsAndListsItButRefusesATooShortText() throws Exception {
        final FeedbackMainActivity main = startMain();
        // The seeded post already carries a reply from the server.
        assertTrue(item(main, 0).getReplyContent().length() > 0);

        // " ab " is four characters with its spaces but two once trimmed. The expected refusal
        // therefore holds only if the length is counted after trimming.
        commit(main, " ab ");
        assertEquals("反馈内容不能少于3个字", ShadowToast.getTextOfLatestToast());

        commit(main, "The download stops at 50%");
        // The count goes from 3 to 4 and the new text sits at index 0, so new posts are listed
        // first.
        waitFor(() -> list(main).getCount() == 4 && "The download stops at 50%".equals(item(main, 0).getContent()));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPostShowsTheServersMessage() throws Exception {
        // The secret differs from the one the server knows, so the server cannot read the post.
        FeedbackConfig.getInstance().setCredentials("feedback-demo-key", "another-secret");
        // The activity is built directly instead of through startMain, because with this secret
        // the list never reaches three rows.
        final FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class,
                new Intent(app, FeedbackMainActivity.class)).setup().get();
        commit(main, "A post the server can't read");
        waitFor(() -> "unknown app or bad post".equals(ShadowToast.getTextOfLatestToast()));
        // Only the header and footer remain: nothing was listed and the refused post was not
        // added.
        assertEquals(2, list(main).getCount());
    }

    @Test
    public void mineListsOnlyTheUsersOwnPosts() throws Exception {
        final FeedbackMainActivity main = startMain();
        commit(main, "My own post");
        waitFor(() -> list(main).getCount() == 4);

        // Under Robolectric this click only records the intent, and the test builds
        // FeedbackMineActivity from it.
        main.findViewById(R.id.feedback_top_title_mine).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        final FeedbackMineActivity mine = Robolectric.buildActivity(FeedbackMineActivity.class, intent).setup().get();
        // Position 0 is the user's own post, so this list has no header row, and the seeded post
        // is not among its rows.
        waitFor(() -> list(mine).getCount() == 2);
        assertEquals("My own post", ((FeedbackItem) list(mine).getItem(0)).getContent());
    }

    @Test
    public void theContactShowsTheConfiguredNumbersNotTheUser() throws Exception {
        // All three settings live on the singleton, and the finally block resets them so the tests
        // that follow see the default configuration.
        FeedbackConfig.getInstance().setUser("10001", "Tester");
        FeedbackConfig.getInstance().setServerUrl("http://service.example/feedback");
        FeedbackConfig.getInstance().setContact("800012345", "game-service", null);
        try {
            View header = list(startMain()).getView(0, null, null);
            // The contact views show the values passed to setContact, not the user id or name
            // given to setUser.
            assertEquals("800012345", ((TextView) header.findViewById(R.id.feedback_contact_qq_number_text_view)).getText().toString());
            assertEquals("game-service", ((TextView) header.findViewById(R.id.feedback_contact_wechat_number_text_view)).getText().toString());
        } finally {
            FeedbackConfig.getInstance().setUser(null, null);
            FeedbackConfig.getInstance().setServerUrl(null);
            FeedbackConfig.getInstance().setContact(null, null, null);
        }
    }

    @Test
    public void clientSendsTheParamsOfAGetAndAPutAndCancelsNothing() throws Exception {
        // init must come before getInstance is used.
        HttpClient.init(app);
        // Holds successes, errors and cancels in the order they arrive. The second request is sent
        // only after the first one has answered, so index 0 belongs to the GET and index 1 to the
        // PUT.
        final List<String> answers = new ArrayList<>();
        HttpClient.Callback callback = new HttpClient.Callback() {
            @Override
            public void onSuccess(String response, Map<String, String> header, String url, long id) {
                answers.add(response);
            }

            @Override
            public void onError(String message, String url, long id) {
                answers.add(message);
            }

            @Override
            public void onCancel() {
                answers.add("cancelled");
            }
        };
        // The Base64 of this post holds a '+'.
        RequestParams add = new RequestParams("appid", "feedback-demo-key");
        // The post is encoded with the secret from setUp, so the server can decode it.
        add.put("post", AppUtil.xorEncodeBase64("{\"feedback\":\"下载停在50%\",\"mobileid\":\"m1\"}", "feedback-demo-secret"));
        // A GET puts its params in the query string, where an unescaped '+' would turn into a
        // space and break the Base64. The PUT below lists the post back, which shows whether it
        // arrived intact.
        HttpClient.getInstance().request(Request.Method.GET, "http://service.example/feedback/add", add, null, callback, false, 10000, 1, 0);
        waitFor(() -> answers.size() > 0);
        // The full reply is passed as the assert message, so a failure shows what the server said.
        assertTrue(answers.get(0), answers.get(0).contains("\"code\":0"));

        RequestParams list = new RequestParams("appid", "feedback-demo-key");
        list.put("post", AppUtil.xorEncodeBase64("{\"reqnum\":\"5\",\"startindex\":\"0\"}", "feedback-demo-secret"));
        // The request asks for the first five posts from index 0, and the post added above must be
        // among them.
        HttpClient.getInstance().request(Request.Method.PUT, "http://service.example/feedback/list", list, null, callback, false, 10000, 1, 0);
        waitFor(() -> answers.size() > 1);
        // Finding the Chinese text proves the GET decoded correctly and the PUT sent its own
        // params.
        assertTrue(answers.get(1), answers.get(1).contains("下载停在50%"));
    }

    /** The media store stand-in of the picture picker: the rows the test puts here. */
    public static class Media extends ContentProvider {
        /**
         * The cursor is static so the test can fill it before Robolectric creates the provider.
         * Its rows stay for the life of the class, and every query returns this same cursor.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED});

        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and sort order are all ignored.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The provider is read-only: insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picturesArePickedUploadedPostedAndShownLarge() throws Exception {
        // The loop copies one PNG from the resources into two cache files, so the picker has real
        // files to show and upload. Their DATE_ADDED values are 101 and 102.
        for (int i = 1; i <= 2; i++) {
            File file = new File(app.getCacheDir(), "picture" + i + ".png");
            Files.copy(new File("src/main/res/drawable/feedback_add_image_default.png").toPath(), file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            Media.rows.addRow(new Object[]{file.getPath(), file.getName(), 100 + i});
        }
        // Registering under the authority "media", the authority of MediaStore URIs, makes the
        // picker's queries land on the Media provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // The storage permissions are granted beforehand, so the picker opens without asking for
        // them.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final FeedbackMainActivity main = startMain();
        final View header = list(main).getView(0, null, null);
        // Tapping the image in the first empty slot starts the picker for a result.
        header.findViewById(R.id.feedback_show_image_item_1).findViewById(R.id.feedback_show_image_image).performClick();

        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        final ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup().get();
        final GridView grid = select.findViewById(R.id.feedback_select_image_grid_view);
        // The grid must show both rows of Media.rows.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Selects both pictures before committing.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.select_item_layout).performClick();
        }
        select.findViewById(R.id.feedback_select_image_commit).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());

        // Returns the picker's result intent to the main activity, as the framework would have
        // done.
        Shadows.shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(select).getResultIntent());
        // The counter shows 2 of at most 4 pictures.
        assertEquals("上传图片(2/4)", ((TextView) header.findViewById(R.id.feedback_pictures_upload_count_text_view)).getText().toString());
        final View slot1 = header.findViewById(R.id.feedback_show_image_item_1);
        final View slot2 = header.findViewById(R.id.feedback_show_image_item_2);
        // The test waits first for slot 2's progress bar and then for both close buttons, so it
        // passes through the upload before it posts.
        waitFor(() -> slot2.findViewById(R.id.feedback_show_image_progress).getVisibility() == View.VISIBLE);
        waitFor(() -> slot1.findViewById(R.id.feedback_show_image_close).getVisibility() == View.VISIBLE
                && slot2.findViewById(R.id.feedback_show_image_close).getVisibility() == View.VISIBLE);

        commit(main, "Two pictures of the stuck download");
        waitFor(() -> list(main).getCount() == 4);
        // The new post carries both uploaded picture URLs.
        assertEquals(2, item(main, 0).getPictureUrls().size());

        // Row 1 is the new post, since row 0 is the header. Tapping its second picture should open
        // the viewer at that picture.
        list(main).getView(1, null, null).findViewById(R.id.feedback_item_feedback_picture_2).performClick();
        Intent show = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        final ImageShowActivity shown = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
        // "2/2" means the viewer opened at the second of two pictures.
        assertEquals("2/2", ((TextView) shown.findViewById(R.id.feedback_image_view_indicator)).getText().toString());
        final View page = ((ViewGroup) shown.findViewById(R.id.feedback_image_view_view_pager)).getChildAt(0);
        // The loading bar must go away while the failed view stays hidden, which means the picture
        // really loaded.
        waitFor(() -> page.findViewById(R.id.feedback_image_view_page_loading_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.feedback_image_view_page_failed_view).getVisibility());
    }
}
