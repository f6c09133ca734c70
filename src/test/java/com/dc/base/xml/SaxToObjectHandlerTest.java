/*
 * Parses XML with the JDK SAX parser into an Order through SaxToObjectHandler, then reads the
 * result from the handler. Each element that matches a field sets it, and "12" becomes an Integer.
 * A SaxElement field receives the element's name, text and attributes. The text "null" leaves a
 * field null, and elements with no matching field, such as other, are ignored. A set of target
 * element names, passed to the constructor or added later, limits which elements are read.
 * Whitespace between elements does not end up in values.
 */
package com.dc.base.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * SaxToObjectHandler fills an object's fields from XML elements.
 */
public class SaxToObjectHandlerTest {

	/**
	 * Fields are private and have no setters. The tests read them directly from the enclosing
	 * class.
	 */
	public static class Order {
		private String id;
		private Integer amount;
		private SaxElement customer;
		private String note;
	}

	/**
	 * Includes a note whose text is the word null and an element, other, that matches no field.
	 */
	private static final String XML = "<order><id>A1</id><amount>12</amount>"
			+ "<customer level=\"gold\" city=\"Nanjing\">Ann</customer><note>null</note><other>x</other></order>";

	private static Order parse(SaxToObjectHandler handler) throws Exception {
		return parse(handler, XML);
	}

	private static Order parse(SaxToObjectHandler handler, String xml) throws Exception {
		// Encodes the XML as UTF-8 bytes, parses it with the handler as content handler, and
		// returns the handler's result cast to Order.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		return (Order) handler.getResult();
	}

	@Test
	public void elementsBecomeFieldsAndSaxElements() throws Exception {
		Order order = parse(new SaxToObjectHandler(Order.class));
		assertEquals("A1", order.id);
		assertEquals(Integer.valueOf(12), order.amount);
		assertEquals("Ann", order.customer.getValue());
		assertEquals("customer", order.customer.getElementName());
		assertEquals("gold", order.customer.getAttrs().get("level"));
		assertEquals("Nanjing", order.customer.getAttrs().get("city"));
		// Element text "null" yields a null field, not the string.
		assertNull(order.note);
	}

	@Test
	public void onlyTargetElementsAreRead() throws Exception {
		Order order = parse(new SaxToObjectHandler(Order.class, new HashSet<String>(Arrays.asList("id", "customer"))));
		assertEquals("A1", order.id);
		assertNull(order.amount);
		assertEquals("Ann", order.customer.getValue());

		SaxToObjectHandler handler = new SaxToObjectHandler(Order.class);
		// Adding a target name to a handler built without a set restricts reading to amount, so id
		// stays null.
		handler.addTargetElementName("amount");
		order = parse(handler);
		assertNull(order.id);
		assertEquals(Integer.valueOf(12), order.amount);
	}

	@Test
	public void indentationIsNotPartOfTheValues() throws Exception {
		// Newlines and indentation between elements must not reach id or amount.
		Order order = parse(new SaxToObjectHandler(Order.class), "<order>\n  <id>A1</id>\n  <amount>12</amount>\n</order>");
		assertEquals("A1", order.id);
		assertEquals(Integer.valueOf(12), order.amount);
	}
}
