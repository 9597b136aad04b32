/*
 * Tests scheduled events and the time patterns they use. The first test starts a GreenMail SMTP
 * server on the web app's mail port. It stores a script page that writes its caller's who value
 * and the time to a file, and a schedule page whose APPEVENT and EMAILEVENT share one times
 * pattern. It then waits for both the mail and the file, and checks that neither came before the
 * due time. The other two tests call TimePattern directly.
 */
package COM.AldeNo.Platform.SystemEvents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;
import COM.AldeNo.Util.TimePattern;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Events registered by the APPEVENT and EMAILEVENT tags of a page go into SystemEvents; the event
 * engine's heartbeat (every 5 seconds) runs them at their time: the request event calls a page
 * back through cs.eventhost, the email event mails a file through cs.emailhost (GreenMail here).
 */
class SystemEventsTest {

	@Test
	void requestAndEmailEventsFireAtTheirTime(@TempDir Path dir) throws Exception {
		// Listens on mailPort on loopback, and is stopped in finally so a failed assertion does
		// not leave the port taken.
		GreenMail smtp = new GreenMail(new ServerSetup(WebAppServer.mailPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			WebAppServer.Client client = WebAppServer.login();
			// Script body of Test/Tick: writes who, a space and the current milliseconds to the
			// path held in the file variable.
			String tick = "java.nio.file.Files.writeString(java.nio.file.Paths.get(ics.GetVar('file')),"
					+ " ics.GetVar('who') + ' ' + java.lang.System.currentTimeMillis());";
			String schedule = "<?xml version=\"1.0\"?>\n<FTCS Version=\"1.2\">"
					+ "<APPEVENT NAME=\"tick\" TIMES=\"Variables.times\" GUID=\"{29434AD0-8DE2-11D1-8599-0080C7D07E91}\">"
					+ "<ARGUMENT NAME=\"pagename\" VALUE=\"Test/Tick\"/><ARGUMENT NAME=\"who\" VALUE=\"event\"/>"
					+ "<ARGUMENT NAME=\"file\" VALUE=\"Variables.tickfile\"/></APPEVENT>"
					+ "<EMAILEVENT NAME=\"report\" TIMES=\"Variables.times\" TO=\"boss@localhost\" FILE=\"Variables.body\"/>"
					+ "errno=<CSVAR NAME=\"Variables.errno\"/></FTCS>";
			WebAppServer.addPage(client, "Test/Tick", "tick.js", tick);
			WebAppServer.addPage(client, "Test/Schedule", "schedule.xml", schedule);
			Path tickFile = dir.resolve("tick.txt");
			Path body = Files.writeString(dir.resolve("report.html"), "<p>Weekly report</p>");
			// the next whole second 7 seconds on: after the heartbeat has seen the new events
			long due = (System.currentTimeMillis() / 1000 + 7) * 1000;
			String times = new SimpleDateFormat("H:m:s").format(new Date(due)) + " */*/*";
			// Posting the schedule registers both events, and the page must report errno 0.
			assertEquals("errno=0", client.post("ContentServer", "pagename", "Test/Schedule", "times", times,
					"tickfile", tickFile.toString(), "body", body.toString()).trim());

			// Waits for one message until 12 seconds past due.
			assertTrue(smtp.waitForIncomingEmail(due + 12000 - System.currentTimeMillis(), 1), "no mail");
			MimeMessage mail = smtp.getReceivedMessages()[0];
			// "IPS" is the subject the email event is expected to set.
			assertEquals("IPS", mail.getSubject());
			assertEquals("boss@localhost", mail.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getWholeMessage(mail).contains("<p>Weekly report</p>"));
			assertTrue(mail.getSentDate().getTime() >= due, "mail sent before its time");

			// Polls every 100 ms until the file has content, not just until it exists, for up to
			// 12 seconds past due.
			while ((!Files.exists(tickFile) || Files.size(tickFile) == 0) && System.currentTimeMillis() < due + 12000) {
				Thread.sleep(100);
			}
			String[] called = Files.readString(tickFile).split(" ");
			assertEquals("event", called[0]);
			assertTrue(Long.parseLong(called[1]) >= due, "page called before its time");
		} finally {
			smtp.stop();
		}
	}

	@Test
	void timesWithALaterMinuteStartAtItsFirstSecond() {
		Date from = new GregorianCalendar(2026, 0, 5, 10, 5, 30).getTime();
		Date to = new GregorianCalendar(2027, 0, 5, 10, 5, 30).getTime();
		// Starting from 10:05:30, minute 30 is later in the hour, so the match begins at its first
		// second, 10:30:00, not at 10:30:30.
		assertEquals(new GregorianCalendar(2026, 0, 5, 10, 30, 0).getTime(),
				TimePattern.valueOf("10:30:* */*/*").nextMatch(from, to));
	}

	@Test
	void timesOnADayNoMonthHasNeverMatch() {
		GregorianCalendar last = new GregorianCalendar();
		// A calendar three days back; with day 32 no date can match, and the check must return
		// false within 10 seconds instead of searching on.
		last.add(GregorianCalendar.DAY_OF_MONTH, -3);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertFalse(TimePattern.valueOf("0:0:0 */32/*").matches(last)));
	}
}
