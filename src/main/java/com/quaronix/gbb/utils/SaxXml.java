/*
 * Parses an XML stream with SAX and keeps the first two attribute values of an element named
 * "effective" as a start time and an end time. parser() must run before startTime() or endTime(),
 * because it creates the handler those two read. A later "effective" element overwrites an earlier
 * one.
 */
package com.quaronix.gbb.utils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxXml {
	private XMLHandler handler;
	public String starttime;
	private String endtime;

	/**
	 * Each call replaces the handler, so times from an earlier stream are dropped. Parse and read
	 * errors reach the caller.
	 */
	public void parser(InputStream inStream) throws Exception {
		// 创建一个简单的工厂实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		handler = new XMLHandler();
		// 以流的形式
		parser.parse(inStream, handler);
	}
	
	private class XMLHandler extends DefaultHandler{
		
		private String preTag;// 元素名
		private String starttime, endtime;
		
		public String startTime(){
			return starttime;
		}
		
		public String endTime(){
			return endtime;
		}

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// The empty reader makes any external entity expand to nothing.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			preTag = localName;
			if ("effective".equals(preTag)){
				// Attributes are taken by position, not by name; an element with fewer than two
				// gives null for each missing one.
				starttime = attributes.getValue(0);
				endtime = attributes.getValue(1);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			preTag = null;
		}

	}

	public String startTime() {
		// Also copies the value into the public starttime field.
		starttime = handler.startTime();
		return starttime;
	}

	public String endTime() {
		endtime = handler.endTime();
		return endtime;
	}
}
