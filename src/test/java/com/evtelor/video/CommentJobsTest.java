/*
 * Robolectric tests of the video detail screen's comment list, comment dialog, comment and video
 * likes, favourites, and the login prompts in front of playing, liking and commenting, run against
 * the local server that api calls directly. Tests seed or read server data through api, open a
 * screen with commentsOf or detail, act by clicking views, and then wait until the server and the
 * screen agree. commentRow scrolls the list until a row with the wanted text is laid out, while
 * waitForCount and waitForLikes poll until the header count or a row's like count reaches the
 * expected value.
 */
package com.evtelor.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evtelor.R;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.adapter.VideoDetailAdapter;
import com.evtelor.base.MyApplication;
import com.evtelor.favorite.db.FavoriteDBManager;
import com.evtelor.view.MyCommentDialog;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D8-D11 and the login gate and comment length rules they rest on. */
public class CommentJobsTest extends VideoTestBase {

    @Test
    public void d8_commentsShowTheCountAndPageInOnScroll() throws Exception {
        for (int i = 1; i <= 13; i++) {
            // Thirteen comments are saved straight on the server for content 1006; a msg of 1 is
            // taken as each save being accepted.
            assertEquals(1, api("saveVComment", "username=13800000002&cont_id=1006&content=page" + i).getIntValue("msg"));
        }
        VideoDetailActivity a = commentsOf(1006);
        assertEquals("13条", text(a.headerView, R.id.comment_tv));
        assertEquals("已有13条评论，快把你的感想留下吧", text(a.commentHeaderView, R.id.speak));

        // Rows are recycled while scrolling, so texts are gathered in a set and each comment
        // counts once, however often it is seen.
        Set<String> seen = new HashSet<String>();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.videodetail_rv);
        // At most 60 scroll steps of 200 px are tried, with the looper run and 100 ms passed after
        // each so loads can land; the loop stops early once all 13 are seen.
        for (int step = 0; step < 60 && seen.size() < 13; step++) {
            list.scrollBy(0, 200);
            idle();
            pass(100);
            for (String t : texts(list)) {
                if (t.startsWith("page")) {
                    seen.add(t);
                }
            }
        }
        assertEquals(13, seen.size());
    }

    @Test
    public void d9_postingACommentReloadsTheFirstPage() throws Exception {
        logIn();
        VideoDetailActivity a = commentsOf(1001);
        // The header count before posting; the new comment must raise it by exactly one.
        int before = count(a);
        MyCommentDialog dlg = openCommentDialog(a);
        dlg.content.setText("看完想再看一遍");
        dlg.send.performClick();

        // Waiting for before + 1 covers the reload after posting; then the dialog must be closed
        // and the new row must show the logged-in account's name.
        waitForCount(a, before + 1);
        assertFalse(dlg.isShowing());
        assertEquals("星空", text(commentRow(a, "看完想再看一遍"), R.id.user_name_tv));
    }

    @Test
    public void commentLengthIsCappedAtTheServersWordNumber() throws Exception {
        logIn();
        VideoDetailActivity a = commentsOf(1001);
        int before = count(a);
        MyCommentDialog dlg = openCommentDialog(a);
        StringBuilder longText = new StringBuilder();
        // 150 characters are typed, and the field keeps only 140 of them.
        for (int i = 0; i < 150; i++) {
            longText.append('好');
        }
        dlg.content.setText(longText);
        assertEquals(140, dlg.content.getText().length());

        // sendCommant is called directly to get past the field's cap: 141 characters and an empty
        // string each end in the app's popup message.
        a.sendCommant(longText.substring(0, 141));
        assertEquals("评论数据不能超过140个汉字！", popup(a));
        a.sendCommant("");
        assertEquals("评论数据不能为空！", popup(a));
        // After 500 ms the server's timeTotal for content 1001 still equals the header count read
        // earlier, so neither rejected text reached the server.
        pass(500);
        assertEquals(before, api("getVCommentPList", "cont_id=1001&offset=1&pageSize=12").getIntValue("timeTotal"));
    }

    @Test
    public void d10_likeThenUnlikeAComment() throws Exception {
        logIn();
        VideoDetailActivity a = commentsOf(1001);
        final View row = commentRow(a, "3D效果很好，推荐。");
        // The like is tapped on the row found by its text, and waitForLikes waits until both the
        // server and the row show 1.
        row.findViewById(R.id.comment_support_img).performClick();
        waitForLikes(a, "3D效果很好，推荐。", 1);
        // The row is looked up again rather than reusing the earlier view, since the list may have
        // rebound its views after the reply.
        View liked = commentRow(a, "3D效果很好，推荐。");
        assertEquals("1", text(liked, R.id.support_count_tv));
        assertTrue(liked.findViewById(R.id.comment_support_img).isSelected());

        // A second tap on the now selected icon withdraws the like, back to 0 on the server and in
        // the row.
        liked.findViewById(R.id.comment_support_img).performClick();
        waitForLikes(a, "3D效果很好，推荐。", 0);
        assertEquals("0", text(commentRow(a, "3D效果很好，推荐。"), R.id.support_count_tv));
    }

    @Test
    public void d11_favouriteAndLikeTheVideo() {
        VideoDetailActivity a = detail(1002);
        a.headerView.findViewById(R.id.favorite_img).performClick();
        // The favourite tap writes a record for video 1002 into the local favourites database,
        // read back here by its title.
        assertEquals("深海奇观", FavoriteDBManager.queryFavoriteByVideoId(a, 1002).getTitle());
        a.headerView.findViewById(R.id.like_img).performClick();
        assertTrue(a.ifVideoZan());

        // A second detail screen for the same video must report the like as given; the same two
        // taps then undo both the favourite and the like.
        VideoDetailActivity again = detail(1002);
        assertTrue(again.ifVideoZan());
        again.headerView.findViewById(R.id.favorite_img).performClick();
        again.headerView.findViewById(R.id.like_img).performClick();
        assertNull(FavoriteDBManager.queryFavoriteByVideoId(a, 1002));
        assertFalse(again.ifVideoZan());
    }

    @Test
    public void playWithoutPlayRightNeedsLogin() {
        // freshState leaves no one logged in, so playing 1012 shows the question dialog with the
        // login message; answering yes starts the login screen.
        VideoDetailActivity a = detail(1012);
        a.findViewById(R.id.video_play).performClick();
        assertEquals("请您登录后播放。", answerYes());

        LoginActivity login = startNext(a);
        logIn(login, "13800000001", "abc12345");
        // After logging in on that screen, a second play tap on the first detail screen starts the
        // player.
        a.findViewById(R.id.video_play).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(MoviePlayerGLActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void commentingAndLikingNeedLogin() {
        VideoDetailActivity a = commentsOf(1001);
        // While logged out, a like tap and a comment tap each start LoginActivity, and the latest
        // dialog must not be a comment dialog.
        commentRow(a, "3D效果很好，推荐。").findViewById(R.id.comment_support_img).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.headerView.findViewById(R.id.comment_img).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(latestDialog() instanceof MyCommentDialog);
    }

    @Test
    public void afterALoggedOutCommentTapScrollingListsEveryCommentOnce() throws Exception {
        // Thirty comments are saved for content 1007 on the server before the screen opens.
        for (int i = 1; i <= 30; i++) {
            assertEquals(1, api("saveVComment", "username=13800000002&cont_id=1007&content=page" + i).getIntValue("msg"));
        }
        VideoDetailActivity a = commentsOf(1007);
        // The comment tap is made while logged out, before any scrolling.
        a.headerView.findViewById(R.id.comment_img).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        final RecyclerView list = (RecyclerView) a.findViewById(R.id.videodetail_rv);
        final VideoDetailAdapter adapter = ReflectionHelpers.getField(a, "adapter");
        waitFor("30 listed comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll scrolls the list 200 px and the wait ends once the adapter holds at
                // least 30 comments.
                list.scrollBy(0, 200);
                return adapter.comment.list.size() >= 30;
            }
        });
        // Collecting contents into a set exposes duplicates: 30 adapter entries and 30 distinct
        // contents mean each comment was added once, and the header count must also read 30.
        Set<String> listed = new HashSet<String>();
        for (int i = 0; i < adapter.comment.list.size(); i++) {
            listed.add(adapter.comment.list.get(i).content);
        }
        assertEquals(30, count(a));
        assertEquals(30, adapter.comment.list.size());
        assertEquals(30, listed.size());
    }

    /** The detail screen once its first comment page and the comment settings have arrived. */
    private static VideoDetailActivity commentsOf(int contId) {
        final VideoDetailActivity a = detail(contId);
        waitFor("comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // freshState sets wordNumber to 0, so a positive value means the comment settings
                // arrived during this test; offset past 1 means the first page did.
                return a.offset > 1 && MyApplication.wordNumber > 0;
            }
        });
        // idle runs the UI work posted for the arrived page before the caller reads the list.
        idle();
        return a;
    }

    private static MyCommentDialog openCommentDialog(VideoDetailActivity a) {
        a.headerView.findViewById(R.id.comment_img).performClick();
        // The cast fails if the latest dialog is not a MyCommentDialog.
        MyCommentDialog dlg = (MyCommentDialog) latestDialog();
        assertTrue(dlg.isShowing());
        return dlg;
    }

    private static int count(VideoDetailActivity a) {
        // The header text ends with 条; for 13条 this returns 13.
        return Integer.parseInt(text(a.headerView, R.id.comment_tv).replace("条", ""));
    }

    private static void waitForCount(final VideoDetailActivity a, final int n) {
        waitFor(n + " comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(a) == n;
            }
        });
        idle();
    }

    private static View commentRow(VideoDetailActivity a, String content) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.videodetail_rv);
        // Only laid-out children can be searched, so up to 30 passes are made, each followed by a
        // 200 px scroll and an idle.
        for (int step = 0; step < 30; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View c = row.findViewById(R.id.content_tv);
                // Rows without content_tv, such as header views, are passed over by the null
                // check.
                if (c != null && content.equals(text(row, R.id.content_tv))) {
                    return row;
                }
            }
            list.scrollBy(0, 200);
            idle();
        }
        // assertNotNull on null always fails, so reaching here fails the test with the missing
        // text, and the return after it is never reached.
        assertNotNull("no comment row " + content, null);
        return null;
    }

    /** Waits until the server counts n likes and the row, after the app's own reply, shows n. */
    private static void waitForLikes(final VideoDetailActivity a, final String content, final int n) {
        waitFor(n + " likes", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both conditions must hold in the same poll; commentRow may scroll the list while
                // finding the row.
                return likes(content) == n
                        && String.valueOf(n).equals(text(commentRow(a, content), R.id.support_count_tv));
            }
        });
    }

    private static int likes(String content) throws Exception {
        // Reads up to 50 comments of content 1001 from the server; -1 for a content not among them
        // never equals a wanted count, so waiting continues.
        com.alibaba.fastjson.JSONArray list = api("getVCommentPList", "cont_id=1001&offset=1&pageSize=50").getJSONArray("timelist");
        for (int i = 0; i < list.size(); i++) {
            if (content.equals(list.getJSONObject(i).getString("content"))) {
                return list.getJSONObject(i).getIntValue("zanNum");
            }
        }
        return -1;
    }
}
