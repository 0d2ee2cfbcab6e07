/*
 * Reports a news item and a comment through the report screens and checks what the stub server
 * stores. Both tests open a report screen and call giveReason. It picks a reason, opens the
 * InputActivity the click started and checks that an empty submit is refused. It then types the
 * details, submits and hands the result back to the report screen, which must then finish. The
 * stored rows differ: a news report keeps the reason and the details apart, while a comment report
 * joins them into one message.
 */
package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.view.CommentsActivity;
import com.dralevan.hocalwire.view.InputActivity;
import com.dralevan.hocalwire.view.ReportCommentActivity;
import com.dralevan.hocalwire.view.ReportNewsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import stubserver.RDESServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReportTest extends AppTestBase
{
	/** Picks the reason on the report screen and types the details on InputActivity; returns the input screen, submitted. */
	static InputActivity giveReason(Activity report, int reason, String details, String png) throws Exception
	{
		// The click only starts the input screen; the intent it started is taken here and the
		// screen is built from it, so the test holds both the request and the activity.
		report.findViewById(reason).performClick();
		Intent request = CommentsFlow.started(InputActivity.class);
		InputActivity input = CommentsFlow.open(InputActivity.class, request);

		// nothing typed: the input screen asks for the details and stays
		input.findViewById(R.id.submit_input).performClick();
		assertEquals("Please provide more details to explain your concern", CommentsFlow.dialogMessage());
		assertFalse(input.isFinishing());

		((EditText) input.findViewById(R.id.input_textarea)).setText(details);
		AppRunner.settle(200);
		// The png argument is a file name under target, so each caller gets its own picture of the
		// filled-in input screen.
		AppRunner.savePng(input, new File("target/" + png));
		input.findViewById(R.id.submit_input).performClick();
		// The report screen only learns the details once the input screen's result is delivered
		// back against the request that started it; without this step it would never finish.
		CommentsFlow.returnResult(report, request, input);
		AppRunner.settle(500);
		assertTrue(report.isFinishing());
		return input;
	}

	@Test
	public void aNewsItemIsReportedWithAReason() throws Exception
	{
		Activity splash = CommentsFlow.start();
		RDAppNavigation.openReportnews(splash, "101");
		ReportNewsActivity report = CommentsFlow.open(ReportNewsActivity.class, CommentsFlow.started(ReportNewsActivity.class));
		AppRunner.savePng(report, new File("target/report-news.png"));

		InputActivity input = giveReason(report, R.id.report_false_info, "The subway was dry again by ten.", "report-news-input.png");
		// The input screen's heading follows the chosen reason: report_false_info gives the
		// report_heading_false_info text.
		assertEquals(report.getString(R.string.report_heading_false_info), ((TextView) input.findViewById(R.id.input_heading)).getText().toString());

		Map<String, Object> stored = RDESServer.state().find("news_reports", "newsId", "101");
		// For a news report the reason's label and the typed details land in separate fields,
		// report_message and report_desc.
		assertEquals("False information", stored.get("report_message"));
		assertEquals("The subway was dry again by ten.", stored.get("report_desc"));
	}

	@Test
	public void aCommentIsReportedWithAReason() throws Exception
	{
		Activity splash = CommentsFlow.start();
		CommentsActivity comments = CommentsTest.openComments(splash);
		CommentsTest.row(comments, "501").findViewById(R.id.comment_report).performClick();
		Intent opened = CommentsFlow.started(ReportCommentActivity.class);
		// The comment's report screen is started with the id of the news the comment belongs to,
		// here 101.
		assertEquals("101", opened.getStringExtra("newsId"));
		ReportCommentActivity report = CommentsFlow.open(ReportCommentActivity.class, opened);
		AppRunner.savePng(report, new File("target/report-comment.png"));

		giveReason(report, R.id.report_abusive_content, "It names a person who was not there.", "report-comment-input.png");

		Map<String, Object> stored = RDESServer.state().find("comment_reports", "comment_id", "501");
		// For a comment the label and the details are joined with " : " into one report_message,
		// and the comment's reports count becomes "1".
		assertEquals("Abusive content : It names a person who was not there.", stored.get("report_message"));
		assertEquals("1", RDESServer.state().find("comments", "id", "501").get("reports"));
		// Reporting a comment must not also create a news report.
		assertTrue(RDESServer.state().table("news_reports").isEmpty());
		// The success dialog shows on the comments screen only after the report screen has closed,
		// hence the extra settle before reading it.
		AppRunner.settle(500);
		assertEquals(comments.getString(R.string.report_comment_success), CommentsFlow.dialogMessage());
		AppRunner.savePng(comments, new File("target/comments.png"));
	}
}
