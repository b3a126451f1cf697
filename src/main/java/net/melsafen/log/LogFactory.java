/*
 * Builds Android loggers whose tag joins a shared prefix and a per-logger key with "#", e.g.
 * prefix "App" and key "Map" give tag "App#Map". init must run before getInstance, which otherwise
 * throws IllegalStateException, and each init call replaces the shared factory.
 */
package net.melsafen.log;

import android.util.Log;

public class LogFactory {

    private static LogFactory instance;

    private String prefix;

    public LogFactory(String prefix) {
        this.prefix = prefix;
    }

    public static LogFactory getInstance() {
        if (instance == null)
            throw new IllegalStateException("Initialize Factory First");
        return instance;
    }

    public static void init(String prefix) {
        instance = new LogFactory(prefix);
    }

    public TaggedLogger getLogger(String string) {
        return new TaggedLogger(prefix, string);
    }

    /**
     * Each method hands its message to the matching android.util.Log call and returns that call's
     * result; error and logError both log at error level, and error also passes a Throwable.
     */
    public static class TaggedLogger {

        private String tag;
        private String key;

        private TaggedLogger(String tag, String key) {
            this.tag = tag;
            this.key = key;
        }

        public int debug(String msg) {
            return Log.d(tag + "#" + key, msg);
        }

        public int error(String msg, Throwable t) {
            return Log.e(tag + "#" + key, msg, t);
        }

        public int info(String msg) {
            return Log.i(tag + "#" + key, msg);
        }

        public int logError(String msg) {
            return Log.e(tag + "#" + key, msg);
        }

    }

}
