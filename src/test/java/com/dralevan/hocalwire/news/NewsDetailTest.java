package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ScrollView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.view.MainActivity;
import com.dralevan.hocalwire.view.NewsDetailActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import stubserver.RDESServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NewsDetailTest extends AppTestBase
{
	/** from the home screen, logged in as user 1: the next news (101) in full */
	static Activity openDetail() throws Exception
	{
		MainActivity home = HomeFlow.startAtHome();
		HomeFlow.login();
		// read news sorts after unread, so where 101 stands depends on what was read first
		for (int i = 0; i < 5 && !"101".equals(home.getCurrentNewsItem().getItemId()); i++)
		{
			home.findViewById(R.id.arrowright).performClick();
			AppRunner.settle(300);
		}
		assertEquals("101", home.getCurrentNewsItem().getItemId());
		home.findViewById(R.id.full_story_text_view).performClick();
		Activity detail = AppRunner.follow(3000);
		assertEquals(NewsDetailActivity.class, detail.getClass());
		// Both sections fill in after the screen opens, so the test waits for both before reading
		// it.
		HomeFlow.until(() -> AppRunner.screen(detail).contains("Similar news") && AppRunner.screen(detail).contains("Details you added"), 5000);
		return detail;
	}

	@Test
	public void aNewsItemOpensWithItsSimilarNewsAndChanges() throws Exception
	{
		Activity detail = openDetail();
		String screen = AppRunner.screen(detail);
		assertTrue(screen.contains("news_heading (TextView): Rain floods the Central station subway"));
		assertTrue(screen.contains("description (TextView): Chennai Central: Two hours of heavy rain"));
		// similar: the other civic news, near or not; the changes: user 1's own, as the reviewer left it
		assertTrue(screen.contains("news_heading (TextView): Triplicane market reopens after repairs"));
		assertTrue(screen.contains("news_heading (TextView): New bus depot opens in Vellore"));
		assertTrue(screen.contains("news_change_state (TextView): Accepted"));
		assertTrue(screen.contains("news_change_comment (TextView): The water had drained from the east entrance by 6 pm."));
		assertTrue(screen.contains("news_change_reviewer_comment (TextView): Hocalwire Comment:Thank you, added to the story."));
		// Walks up to the nearest enclosing ScrollView. If there is none, getParent() reaches null
		// and the loop throws NullPointerException.
		android.view.ViewParent scroll = detail.findViewById(R.id.news_change_details).getParent();
		while (!(scroll instanceof ScrollView))
		{
			scroll = scroll.getParent();
		}
		((ScrollView) scroll).scrollTo(0, 10000);
		HomeFlow.png(detail, "news-detail");

		// a similar news item opens in its own detail screen
		((android.view.ViewGroup) detail.findViewById(R.id.similar_news_scrollview_layout)).getChildAt(0).findViewById(R.id.news_image).performClick();
		Activity similar = AppRunner.follow(3000);
		assertEquals("102", similar.getIntent().getStringExtra("itemId"));
		assertEquals("101", similar.getIntent().getStringExtra("parentNewsId"));
		assertTrue(AppRunner.screen(similar).contains("news_heading (TextView): Triplicane market reopens after repairs"));
	}

	@Test
	public void aNewsTheAppHasNotLoadedClosesItsScreen()
	{
		// as from a notification tapped before the news list has come
		RDAppNavigation.openNewsDetails(CommentsFlow.start(), "101", CommonConstants.NEWS_TYPE.NEWS);
		assertTrue(AppRunner.follow(3000).isFinishing());
	}

	@Test
	public void bookmarkUsefulAndFollowChangeWhatTheServerHolds() throws Exception
	{
		Activity detail = openDetail();
		// These rows are read once. The waits below poll these same maps, so they rely on the
		// server changing its rows in place.
		Map<String, Object> user = RDESServer.state().find("users", "userId", "1");
		Map<String, Object> news = RDESServer.state().find("news", "id", "101");
		FloatingActionButton bookmark = detail.findViewById(R.id.fab_bookmark);

		bookmark.performClick();
		HomeFlow.until(() -> "Remove Bookmark".equals(bookmark.getTitle()), 5000);
		// With one bookmark the list is the bare id. Removing it below leaves an empty string, not
		// null.
		assertEquals("101", user.get("bookmark_newsIds"));
		// the home screen behind applies the same result: the bookmark is kept once
		AppRunner.settle(300);
		assertEquals("101", RDUserModel.getModel().getBookMarkedNews());
		detail.findViewById(R.id.fab_useful).performClick();
		HomeFlow.until(() -> "1".equals(news.get("useful_count")), 5000);
		// Per-user state is keyed as newsId#user:userId.
		assertEquals("true", RDESServer.state().find("news_states", "key", "101#user:1").get("useful_status"));
		detail.findViewById(R.id.fab_follow).performClick();
		HomeFlow.until(() -> "1".equals(news.get("followers")), 5000);

		// both again: the bookmark is removed and the news no longer useful
		bookmark.performClick();
		HomeFlow.until(() -> "Bookmark".equals(bookmark.getTitle()), 5000);
		assertEquals("", user.get("bookmark_newsIds"));
		detail.findViewById(R.id.fab_useful).performClick();
		HomeFlow.until(() -> "0".equals(news.get("useful_count")), 5000);
	}

	@Test
	public void aNewsItemIsSharedAsTextWhenItsPictureCannotBeWritten() throws Exception
	{
		Activity detail = openDetail();
		// a file stands where the picture's folder would be made
		new File(Environment.getExternalStorageDirectory(), "hocalwire").createNewFile();
		detail.findViewById(R.id.fab_share).performClick();
		// the next frame lays the screen out again
		detail.getWindow().getDecorView().requestLayout();
		HomeFlow.until(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000);
		// The started activity is a chooser, which carries the share intent in EXTRA_INTENT.
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text starts with the heading and a newline.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Rain floods the Central station subway\n"));
	}
}
