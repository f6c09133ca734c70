/*
 * Checks MailManager against a GreenMail SMTP server that is started before each test and stopped
 * after it. createEmail copies the template registered as "notice", and the test addresses the
 * copy, gives it a template object and attachments, and queues it with sendMail. A copy of an
 * unknown template, with no recipient, is queued too. The test then expects exactly one delivered
 * message, with the template's subject and sender, a rendered body and one readable attachment.
 */
package com.dc.base.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.base.web.templete.TemplatesTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * MailManager clones a template message, queues it and its sender service delivers it to
 * an SMTP server on this machine.
 */
public class MailManagerTest {

	private GreenMail smtp;

	@Before
	public void startServer() {
		// Port 0 lets GreenMail take a free port, which the sender reads back from getSmtp().
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@After
	public void stopServer() {
		smtp.stop();
	}

	@Test
	public void templateMailIsQueuedAndDelivered() throws Exception {
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		sender.setHost("127.0.0.1");
		sender.setPort(smtp.getSmtp().getPort());
		DefaultDcMailMessage notice = new DefaultDcMailMessage();
		notice.setFrom("shop@example.com");
		notice.setSubject("Your order");
		notice.setTempleteName("Letter");
		notice.setObjectToStringExcutor(TemplatesTest.excutor(false));
		MailManager manager = new MailManager();
		manager.setMailSender(sender);
		manager.setServiceWaitTime(1);
		manager.setDelay(1);
		manager.setTempleteMessages(Collections.singletonMap("notice", notice));

		DefaultDcMailMessage mail = manager.createEmail("notice");
		mail.setTo("ann@example.com");
		mail.setTempleteObject(new TemplatesTest.Letter("Ann", 7));
		File attachment = File.createTempFile("bill", ".txt");
		Files.write(attachment.toPath(), "total 9".getBytes("UTF-8"));
		mail.setAttachFile(attachment);
		// This path does not exist, and the received message holds only the body and one
		// attachment, so the file is left out.
		mail.setAttachFile(new File(attachment.getPath() + ".missing"));
		manager.sendMail(mail);
		// Attaching files to the copy leaves the template's own list empty.
		assertEquals(0, notice.getAttachFiles().size());
		notice.setInline(true);
		// createEmail reads the template when it runs, so a flag set on the template afterwards
		// shows in later copies.
		assertTrue(manager.createEmail("notice").isInline());

		DefaultDcMailMessage noRecipient = manager.createEmail("unknown");
		noRecipient.setText("nobody");
		manager.sendMail(noRecipient);

		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		// Waiting past the first delivery gives the second queued message time to arrive, and the
		// count of one below shows that it never does.
		Thread.sleep(1500);
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Your order", received[0].getSubject());
		assertEquals("shop@example.com", received[0].getFrom()[0].toString());
		Multipart parts = (Multipart) received[0].getContent();
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("Dear Ann,"));
		assertEquals(2, parts.getCount());
		assertEquals(attachment.getName(), MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		assertEquals("total 9", GreenMailUtil.getBody(parts.getBodyPart(1)));
	}
}
