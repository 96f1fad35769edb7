/*
 * Checks that ForumView.toXML nests forum, topic, subtopic, thread, post and attachment elements
 * in that order, one tag per line. It also checks that &, <, >, double quotes and single quotes
 * are escaped in names, subjects, text and URLs.
 */
package com.galvonor.forum;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class ForumViewTest {

    static Topic topic(long id, String name) {
        Topic topic = new Topic();
        topic.setId(id);
        topic.setName(name);
        return topic;
    }

    @Test
    public void toXMLNestsTheTreeAndEscapesText() {
        Topic root = topic(1, "Root & <co>");
        Topic sub = topic(2, "Sub");
        root.addSubtopic(sub);
        Thread thread = new Thread();
        thread.setId(3);
        thread.setSubject("Say \"hi\"");
        sub.addThread(thread);
        Post post = new Post();
        post.setId(4);
        post.setText("a < b");
        post.setCreateTime(new Date(0));
        Attachment att = new Attachment();
        att.setId(5);
        att.setName("spec's");
        att.setUrl("http://x/?a=1&b=2");
        post.addAttachment(att);
        thread.addPost(post);

        String xml = new ForumView(7, 1, Collections.singletonList(root)).toXML();

        // The forum id 7 given to the constructor becomes the id attribute of the outer forum
        // element.
        assertTrue(xml, xml.startsWith("<forum id=\"7\">\n<topic id=\"1\">\n<name>Root &amp; &lt;co&gt;</name>"));
        // Two closing topic tags come before the forum's because the subtopic closes inside root.
        assertTrue(xml, xml.endsWith("</topic>\n</topic>\n</forum>"));
        int subAt = xml.indexOf("<topic id=\"2\">");
        int threadAt = xml.indexOf("<thread id=\"3\">\n<subject>Say &quot;hi&quot;</subject>");
        int postAt = xml.indexOf("<post id=\"4\">\n<msg>a &lt; b</msg>");
        int attAt = xml.indexOf("<attachment id=\"5\">\n<name>spec&apos;s</name>\n<url>http://x/?a=1&amp;b=2</url>");
        // Comparing the offsets proves each element is written after the one that holds it.
        assertTrue(xml, 0 < subAt && subAt < threadAt && threadAt < postAt && postAt < attAt);
    }
}
