/*
 * Renders objects to text through an ObjectToStringExcutor backed by a Freemarker template engine,
 * with template caching both off and on. A template is chosen from the object alone or by an
 * explicit name, which may or may not carry the configured extension. The executor can strip
 * whitespace from results. A missing template raises IOException in both caching modes, and a call
 * without both name and object raises IllegalArgumentException.
 */
package com.dc.base.web.templete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/**
 * ObjectToStringExcutor -> FreemarkerTemplateEngine -> FreemarkerManager, templates under
 * /templetes on the classpath.
 */
public class TemplatesTest {

	public static class Letter {
		private String name;
		private Integer order;

		public Letter(String name, Integer order) {
			this.name = name;
			this.order = order;
		}

		public String getName() {
			return name;
		}
	}

	/** The executor as an application configures it. */
	public static ObjectToStringExcutor excutor(boolean caching) {
		// Each call builds a fresh engine and manager, so executors do not share a template cache.
		FreemarkerTemplateEngine engine = new FreemarkerTemplateEngine();
		engine.setFreemarkerManager(new FreemarkerManager());
		engine.setFreemarkerCaching(caching);
		ObjectToStringExcutor excutor = new ObjectToStringExcutor();
		excutor.setTemplateEngine(engine);
		return excutor;
	}

	@Test
	public void objectsRenderThroughTheirTemplates() throws Exception {
		ObjectToStringExcutor excutor = excutor(false);
		// With no template name, the template is picked from the object, giving the letter with a
		// line break and indent.
		assertEquals("Dear Ann,\n  order 7 is ready.", excutor.excuteTemplate(new Letter("Ann", 7)));
		assertEquals("Ann/7", excutor.excuteTemplate("Short", new Letter("Ann", 7)));
		// Blank replacement removes the spaces and newlines from the same output.
		excutor.setIsReplaceBlank(true);
		assertEquals("DearAnn,order7isready.", excutor.excuteTemplate(new Letter("Ann", 7)));

		excutor = excutor(true);
		// With extension "flt", "Short" and "Short.flt" both resolve to the same template.
		excutor.setTemplateExtension("flt");
		assertEquals("Bob/8", excutor.excuteTemplate("Short", new Letter("Bob", 8)));
		assertEquals("Cat/9", excutor.excuteTemplate("Short.flt", new Letter("Cat", 9)));
	}

	@Test
	public void missingTemplatesAndArgumentsRaise() throws Exception {
		// Repeats the check for both caching modes, since either could resolve templates
		// differently.
		for (boolean caching : new boolean[] { false, true }) {
			try {
				excutor(caching).excuteTemplate("Missing", new Letter("Ann", 7));
				fail("no exception for a missing template");
			} catch (IOException expected) {
			}
		}
		try {
			excutor(false).excuteTemplate(null, null);
			fail("no exception without name and object");
		} catch (IllegalArgumentException expected) {
		}
	}
}
