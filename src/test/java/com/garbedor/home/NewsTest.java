/*
 * Robolectric tests of the news screens against the stub server: the news list opens an article,
 * which the user then likes and comments on, and the results are checked in both the views and the
 * Store tables news_ups and news_comments. article() logs in and opens news 1, and loaded() brings
 * the article to the point where its likes and comments show. comment() types into the comment
 * dialog and confirms it. Because comment() only idles the main looper, each test then waits for
 * the toast that the server's answer produces.
 */
package com.garbedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Store.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.AppTestBase;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.NewsActivity;
import com.garbedor.activity.NewsDetailActivity;
import com.garbedor.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import stubserver.Store;

public class NewsTest extends AppTestBase {

    /** The article of news 1 once its page has loaded, showing the likes and comments. */
    private static NewsDetailActivity article() {
        loggedIn();
        return loaded(start(NewsDetailActivity.class, new Intent().putExtra("newsId", "1")).get());
    }

    /**
     * Robolectric's WebView only records the URL it was asked to load, so this method calls the
     * client's onPageFinished itself. The wait that follows expects tempLayout to become visible
     * only after that callback.
     */
    private static NewsDetailActivity loaded(NewsDetailActivity detail) {
        WebView web = detail.findViewById(R.id.webView);
        waitFor("the article", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The article address is built from the newsId extra, here 1.
        assertEquals("http://www.newsapp.example/news/1.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitFor("the comments", () -> detail.findViewById(R.id.tempLayout).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void comment(NewsDetailActivity detail, String text) {
        detail.findViewById(R.id.commentBtn).performClick();
        // The cast below expects the dialog's custom view to be the EditText itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive click posted. A server answer can arrive later, so callers wait
        // for its toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(NewsDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListOpensTheArticleToLikeAndComment() {
        MainActivity main = MainTest.startMain();
        main.findViewById(R.id.newsBtn).performClick();
        NewsActivity news = next(main, NewsActivity.class);
        ListView list = news.findViewById(R.id.newsListView);
        waitFor("the news", () -> list.getAdapter() != null);
        // The stub server's news list is expected to hold three items, with this title first.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("夏季高温用车注意事项", ((TextView) row.findViewById(R.id.title)).getText().toString());
        list.performItemClick(row, 0, 0);
        NewsDetailActivity detail = loaded(next(news, NewsDetailActivity.class));
        ListView comments = detail.findViewById(R.id.commentList);
        assertEquals(1, comments.getAdapter().getCount());
        // The like counter reads 3 before the click and 4 after one accepted like.
        assertEquals("3", text(detail, R.id.number));
        detail.findViewById(R.id.zanBtn).performClick();
        waitFor("the like", () -> "4".equals(text(detail, R.id.number)));
        assertEquals("点赞成功!", ShadowToast.getTextOfLatestToast());

        comment(detail, "好文章，学习了");
        waitFor("the comment saved", () -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful comment the list grows from the one seeded comment to two.
        assertEquals(2, comments.getAdapter().getCount());
        // Exactly one row must tie news 1, user 1 and the text, so a comment saved twice also
        // fails the test.
        assertEquals(1, Store.find("news_comments", r -> "1".equals(r.get("nid")) && "1".equals(r.get("uid"))
                && "好文章，学习了".equals(r.get("content"))).size());
    }

    @Test
    public void commentOnAnArticleThatFailedToLoadIsSaved() {
        // The article route answers null, so the page never loads and the test skips loaded().
        // Commenting must still reach the server.
        AppServer.route("/msg_news_show.action", req -> null);
        loggedIn();
        NewsDetailActivity detail = start(NewsDetailActivity.class, new Intent().putExtra("newsId", "1")).get();
        comment(detail, "好文章");
        waitFor("the comment saved", () -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void secondLikeIsRefused() {
        // A like already stored for user 1 on news 1 makes the next like a duplicate, so the
        // counter must stay at 3.
        Store.insert("news_ups", map("nid", "1", "uid", "1"));
        NewsDetailActivity detail = article();
        detail.findViewById(R.id.zanBtn).performClick();
        waitFor("the answer", () -> "您已经点过赞啦!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", text(detail, R.id.number));
    }

    @Test
    public void commentOverFiftyCharactersIsRefused() {
        NewsDetailActivity detail = article();
        // 51 NUL chars, each replaced by 好, give 51 characters, one over the limit. The toast is
        // read without waiting, and the table keeps only its one seeded row.
        comment(detail, new String(new char[51]).replace('\0', '好'));
        assertEquals("评论内容不能超过50字！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.table("news_comments").size());
        assertEquals(1, ((ListView) detail.findViewById(R.id.commentList)).getAdapter().getCount());
    }

    @Test
    public void commentTheServerRefusesSaysSo() {
        NewsDetailActivity detail = article();
        // An empty text passes the length check and is sent. The server's refusal must show the
        // failure toast and store no empty comment.
        comment(detail, "");
        waitFor("the answer", () -> "评论失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Store.table("news_comments").stream().anyMatch(r -> "".equals(r.get("content"))));
    }
}
