package com.obvato.dto.plistparser;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses an XML plist stream with the handler set on it; the result is read from the handler.
 */
public class PListXMLParser {

    private DefaultHandler handler;

    public void setHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    /**
     * Parses the whole stream and closes it.
     *
     * @throws IllegalStateException when no handler is set or the XML is malformed
     */
    public void parse(InputStream is) throws IllegalStateException, IOException {
        // Thrown before the try, so the stream is not closed in this case.
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        try {
            // A new parser on each call; parsing calls the handler's startDocument, which clears
            // what the last file left.
            SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
        } catch (SAXException e) {
            // SAX and configuration errors come out as IllegalStateException; IOException passes
            // through unchanged.
            throw new IllegalStateException(e);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Closed whether parsing succeeds or fails.
            is.close();
        }
    }
}
