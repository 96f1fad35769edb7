/*
 * Builds an XML string by walking forum elements through visitor callbacks that all append to one
 * shared buffer, seeded with the text given to the constructor. Topics recurse into their
 * subtopics and then their threads, threads into their posts, and posts list their attachments, so
 * the output nests the same way as the tree. A caller such as ForumView passes an opening tag,
 * visits each element, then reads getXML and appends its own closing tag. Text values go through
 * escapeXML, while ids, counts and times are appended directly.
 */
package com.galvonor.forum;

import java.util.Collection;
import java.util.Iterator;

/**
 * Creates a XML representation of a ForumElement
 */
public class ForumXMLAppender implements ForumElementVisitor {
    /**
     * Each visit method appends here in place, so the visits made on one appender build one
     * document in call order.
     */
    protected StringBuffer xml;

    /**
     *  Constructor.
     *
     *  @param xml the initial XML content to append to
     */
    public ForumXMLAppender(String xml) {
        // The initial text is copied in without escaping, so the caller supplies ready markup such
        // as an opening forum tag.
        this.xml = new StringBuffer().append(xml);
    }


    /**
     *  Returns the XML representation of the visitor
     *
     * @return XML representation of the visitor
     */
    public String getXML() {
        // Later visits keep appending to the same buffer, so calling this again returns the longer
        // text.
        return xml.toString();
    }


    /**
     *  Encodes a text value for use as XML character data or attribute value.
     *
     *  @param value the text to encode
     *  @return the encoded text
     */
    private static String escapeXML(String value) {
        // A null value is written as the literal text "null", the same result that plain string
        // concatenation would give.
        if (value == null) {
            return "null";
        }
        // Capacity starts at the input length, and the buffer grows when entities make the result
        // longer.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each of the five XML special characters becomes its entity, so a<b & "c" becomes
            // a&lt;b &amp; &quot;c&quot;.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     *  Generates an XML representation for a Topic.
     *
     *  @param topic
     */
    public void visitTopic(Topic topic) {
        xml.append("<topic id=\"" + topic.getId() + "\">\n");
        xml.append("<name>" + escapeXML(topic.getName()) + "</name>\n");
        xml.append("<text>" + escapeXML(topic.getText()) + "</text>\n");
        xml.append("<lastPostUser id=\"" + topic.getLastPostUserId() + "\">");
        xml.append(escapeXML(topic.getLastPostUsername()) + "</lastPostUser>\n");
        xml.append("<lastPostTime>" + topic.getLastPostTime() + "</lastPostTime>\n");
        xml.append("<numPosts>" + topic.getTotalPosts() + "</numPosts>\n");
        // Only one count element is written: numThreads when the topic has at least one thread,
        // otherwise numSubtopics, even when that count is zero.
        if (topic.getNumThreads() > 0)
             xml.append("<numThreads>" + topic.getNumThreads() + "</numThreads>\n");
        else
            xml.append("<numSubtopics>" + topic.getNumSubtopics() + "</numSubtopics>\n");

        xml.append("<numAggregateThreads>" + topic.getTotalThreads() + "</numAggregateThreads>\n");

        // Subtopics are written before threads, and each nested element is written in full before
        // this topic's closing tag.
        Collection topics = topic.getSubtopics();
        Iterator iterator = topics.iterator();
        while (iterator.hasNext()) {
            Topic t = (Topic) iterator.next();
            this.visitTopic(t);
        }

        Collection threads = topic.getThreads();
        iterator = threads.iterator();
        while (iterator.hasNext()) {
            Thread t = (Thread) iterator.next();
            this.visitThread(t);
        }

        xml.append("</topic>\n");
    }


    /**
     * Generates an XML representation for a Thread.
     * @param thread
     */
    public void visitThread(Thread thread) {
        xml.append("<thread id=\"" + thread.getId() + "\">\n");
        // A thread's text is written as its subject element.
        xml.append("<subject>" + escapeXML(thread.getText()) + "</subject>\n");
        xml.append("<lastPostUser id=\"" + thread.getLastPostUserId() + "\">");
        xml.append( escapeXML(thread.getLastPostUsername()) + "</lastPostUser>\n");
        xml.append("<lastPostTime>" + thread.getLastPostTime() + "</lastPostTime>\n");
        xml.append("<numPosts>" + thread.getNumPosts() + "</numPosts>\n");

        Collection c = thread.getPosts();
        Iterator iterator = c.iterator();

        while (iterator.hasNext()) {

            Post p = (Post) iterator.next();
            this.visitPost(p);
        }

        xml.append("</thread>\n");
    }


    /**
     * Generates an XML representation for a Post.
     * @param post
     */
    public void visitPost(Post post) {
        xml.append("<post id=\"" + post.getId() + "\">\n");
        xml.append("<msg>" + escapeXML(post.getText()) + "</msg>\n");
        xml.append("<user id=\"" + post.getUserId() + "\">");
        xml.append( escapeXML(post.getUsername()) + "</user>\n");
        xml.append("<time>" + post.getCreateTime().toString() + "</time>\n");

        // Each attachment is written inside the post with its id, escaped name and escaped url,
        // before the post tag is closed.
        Iterator iterator = post.attachmentIterator();

        while (iterator.hasNext()) {
            Attachment a = (Attachment) iterator.next();
            xml.append("<attachment id=\"" + a.getId() + "\">\n");
            xml.append("<name>" + escapeXML(a.getName()) + "</name>\n");
            xml.append("<url>" + escapeXML(a.getUrl()) + "</url>\n");
            xml.append("</attachment>\n");


        }

        xml.append("</post>\n");

    }

}
