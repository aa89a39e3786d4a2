/*
 * Log4j2 appender plugin, registered as "ServerSide", that renders each log event through its
 * layout, decodes the bytes as UTF-8 and puts the resulting text into the queue held by
 * LogOutputSingleton. Log4j builds it through the factory method, which needs a name and uses a
 * default pattern layout when none is configured.
 */
package com.norvavo.auto.log4j2CustomAppenders;

import com.google.common.base.Charsets;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "ServerSide", category = "core", elementType = "appender", printObject = true)
public final class ServerSideRemoteLogAppender extends AbstractAppender {

    /**
     * Public and static, so every instance of this appender, and any other code, works with the
     * one object that getInstance returned when the class was loaded.
     */
    public static LogOutputSingleton logQueue = LogOutputSingleton.getInstance();
    private final Layout layout;

    protected ServerSideRemoteLogAppender(String name,
                                          Filter filter,
                                          Layout<? extends Serializable> layout) {
        super(name, filter, layout);
        this.layout = layout;
    }

    @PluginFactory
    public static ServerSideRemoteLogAppender createAppender(
            @PluginAttribute("name")
            String name,
            @PluginAttribute("ignoreExceptions")
            boolean ignoreExceptions,
            @PluginElement("Layout")
            Layout layout,
            @PluginElement("Filters")
            Filter filter) {
        // Without a name the error goes to the status logger and null is returned, so no appender
        // is created.
        if (name == null) {
            LOGGER.error("No name provided for serverside");
            return null;
        }
        if (layout == null) {
            layout = PatternLayout.createDefaultLayout();
        }
        return new ServerSideRemoteLogAppender(name, filter, layout);
    }

    @Override
    public void append(LogEvent logEvent) {
        // The decode assumes the layout emits UTF-8; non-ASCII text from a layout set to another
        // charset would come out garbled.
        logQueue.put(new String(layout.toByteArray(logEvent), Charsets.UTF_8));
    }
}
