// Stand-in for the host (Jira): its osworkflow fork's WorkflowLoader, which adds load(InputStream, boolean) to osworkflow 2.7.0's; it parses as the jar's loader does, with the jar's classes.
package com.opensymphony.workflow.loader;

import com.opensymphony.workflow.InvalidWorkflowDescriptorException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class WorkflowLoader {
    public static WorkflowDescriptor load(InputStream is) throws SAXException, IOException, InvalidWorkflowDescriptorException {
        return load(is, true);
    }

    public static WorkflowDescriptor load(URL url) throws SAXException, IOException, InvalidWorkflowDescriptorException {
        return load(url.openStream(), true);
    }

    /** Reads a workflow; with validate, the XML is checked against its DTD and the descriptor is validated. */
    public static WorkflowDescriptor load(InputStream is, boolean validate)
            throws SAXException, IOException, InvalidWorkflowDescriptorException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(validate);
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new SAXException("Error creating document builder", e);
        }
        builder.setEntityResolver(new DTDEntityResolver());
        builder.setErrorHandler(new DefaultHandler() {
            @Override
            public void error(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        WorkflowDescriptor descriptor = new WorkflowDescriptor((Element) builder.parse(is).getElementsByTagName("workflow").item(0));
        if (validate) {
            descriptor.validate();
        }
        return descriptor;
    }
}
