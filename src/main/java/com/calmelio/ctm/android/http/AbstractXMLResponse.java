package com.calmelio.ctm.android.http;

import android.util.Xml;

import java.io.InputStream;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * <p>
 * Effective XML parser base class, backed by the native Android or Java
 * respective parsers. Override {@link #xmlElementStarted}, and/or
 * {@link #xmlElementData}, and/or {@link #xmlElementEnded} in derivative
 * classes.
 * </p>
 * <p>
 * The base members {@link #errorMessage} and {@link #status} will hold certain,
 * vendor-specific ID's that should be treated as error codes, therefore it's
 * not recommended to override nor call {@link #xmlElementStarted},
 * {@link #xmlElementData}, and {@link #xmlElementEnded} in derivative classes
 * if error is to be expected in the response.
 * </p>
 * 
 */
public class AbstractXMLResponse extends AbstractHTTPResponse {
	
	/**
	 * Chooses the parser once per process, from the runtime name.
	 */
	static final boolean isAndroidRuntime;
	/**
	 * Stays -1 unless the response carries a STATUS/CODE element, so hasSucceeded is false for XML
	 * without a status.
	 */
	int status = -1;
	String errorMessage;
	String stackTrace;
	boolean canKnock;
	Xml.Encoding xmlEncoding = Xml.Encoding.UTF_8; // default
	
	static {
		String rt = System.getProperty("java.runtime.name");
		isAndroidRuntime = rt != null && rt.toLowerCase().indexOf("android") >= 0;
	}
	
	protected AbstractXMLResponse() {
	}
	
	public String getErrorDetails() {
		return stackTrace;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getXMLStatusCode() {
		return status;
	}
	
	public boolean getCanKnock() {
		return canKnock;
	}
	
	@Override
	public boolean hasSucceeded() {
		return status == 0 && super.hasSucceeded();
	}
	
	@Override
	protected void processResponseData(InputStream is, int len) throws Exception {
		if (AbstractXMLResponse.isAndroidRuntime) {
			/* Use native Android parser */
			Xml.parse(is, xmlEncoding, new XMLHandler());
		} else {
			/* Use the default SAX parser */
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// External entities are switched off where the parser allows it; parsers without these
			// features still parse.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			xr.setContentHandler(new XMLHandler());
			xr.parse(new InputSource(is));
		}
	}
	
	@SuppressWarnings({ "unused" })
	protected void xmlElementData(String parent, String name, String data) {
		/* NOOP */
	}
	
	@SuppressWarnings({ "unused" })
	protected void xmlElementEnded(String parent, String name) {
		/* NOOP */
	}
	
	@SuppressWarnings({ "unused" })
	protected void xmlElementStarted(String parent, String name, Attributes attrs) {
		/* NOOP */
	}
	
	/**
	 * Reports each element with its parent name, and routes STATUS children and canknock under xml
	 * into the base fields instead of the subclass callbacks.
	 */
	class XMLHandler extends DefaultHandler {
		
		private StringBuilder chars;
		private String element;
		/**
		 * Stack of ancestor names; the root element is never pushed, so its end sees an empty
		 * stack.
		 */
		private LinkedList<String> parents = new LinkedList<String>();
		
		@Override
		public void characters(char[] ch, int start, int length) {
			// Text from several callbacks is accumulated until the enclosing element ends.
			if (chars == null) {
				chars = new StringBuilder();
			}
			chars.append(new String(ch, start, length));
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) {
			
			if (parents.isEmpty()) {
				element = null;
			} else {
				// The popped name is the parent of the element ending now.
				element = parents.removeLast();
			}
			
			if (element != null) {
				
				if (chars != null) {
					int charsLen = chars.length();
					
					if (charsLen > 0) {
						String data = chars.toString().trim();
						
						if (data.length() > 0) {
							if (element.equals("xml") && localName.equals("canknock")) {
								canKnock = Boolean.parseBoolean(data);
							} else if (element.equals("STATUS")) {
								if (localName.equals("CODE")) {
									// A non-numeric CODE throws NumberFormatException and stops
									// the parse.
									status = Integer.parseInt(data);
								} else if (localName.equals("DESCRIPTION")) {
									errorMessage = data;
								} else if (localName.equals("STACKTRACE")) {
									stackTrace = data;
								}
							} else {
								xmlElementData(element, localName, data);
							}
						}
						
						// Buffered text is cleared after each element ends, whether or not it was
						// used, so it is not carried into the next element.
						chars.delete(0, charsLen);
					}
					
				}
				
				xmlElementEnded(element, localName);
				
			} else if (chars != null) {
				chars = null;
			}
			
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// The root element is not reported to xmlElementStarted because it has no parent.
			if (element != null) {
				parents.addLast(element);
				xmlElementStarted(element, localName, attributes);
			}
			element = localName;
		}
		
	}
	
}
