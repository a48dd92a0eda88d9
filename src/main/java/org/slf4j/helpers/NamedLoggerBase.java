/*
 * Defines an abstract named logger: subclasses supply the output for each level, and this base
 * keeps only the name and handles serialization. Every logging and level-check method is abstract,
 * so a concrete subclass must implement all of them, including the Marker overloads. On
 * deserialization the restored object is replaced, through readResolve, by whatever
 * logging.AppLoggerFactory returns for the stored name, so the name is the only state that carries
 * over.
 */
package org.slf4j.helpers;

import java.io.Serializable;

import org.slf4j.Marker;

abstract class NamedLoggerBase implements logging.AppLogger, Serializable {

    /**
     * Keep this value fixed so serialized instances stay readable across builds; changing it makes
     * previously serialized loggers fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7535258609338176893L;

    /**
     * The name of this logger
     */
    protected String name;

    /**
     * Return the name of this <code>Logger</code> instance.
     *
     * @return name of this logger instance
     */
    @Override
    public String getName() {
        // Returns null until a subclass assigns name, and readResolve passes this value straight
        // to the factory.
        return name;
    }

    /**
     * Java serialization calls this after an instance is read, and the returned object takes the
     * place of the deserialized one. Callers therefore receive the factory's logger for this name
     * rather than the copy that was just read.
     */
    protected Object readResolve() {
        return logging.AppLoggerFactory.getLogger(getName());
    }

    /**
     * The debug overloads cover a plain message, one or two arguments, a Throwable and varargs;
     * each subclass decides how the format and arguments are combined.
     */
    @Override
    public abstract void debug(String msg);

    @Override
    public abstract void debug(String format, Object arg);

    @Override
    public abstract void debug(String format, Object arg1, Object arg2);

    @Override
    public abstract void debug(String format, Throwable t);

    @Override
    public abstract void debug(String format, Object... arguments);

    public abstract void debug(Marker marker, String msg);

    public abstract void debug(Marker marker, String format, Object arg);

    public abstract void debug(Marker marker, String format, Object arg1, Object arg2);

    public abstract void debug(Marker marker, String format, Throwable t);

    public abstract void debug(Marker marker, String format, Object... argArray);

    @Override
    public abstract void error(String msg);

    @Override
    public abstract void error(String format, Object arg);

    @Override
    public abstract void error(String format, Object arg1, Object arg2);

    @Override
    public abstract void error(String format, Throwable t);

    @Override
    public abstract void error(String format, Object... arguments);

    public abstract void error(Marker marker, String msg);

    public abstract void error(Marker marker, String format, Object arg);

    public abstract void error(Marker marker, String format, Object arg1, Object arg2);

    public abstract void error(Marker marker, String format, Throwable t);

    public abstract void error(Marker marker, String format, Object... argArray);

    @Override
    public abstract void info(String msg);

    @Override
    public abstract void info(String format, Object arg);

    @Override
    public abstract void info(String format, Object arg1, Object arg2);

    @Override
    public abstract void info(String format, Throwable t);

    @Override
    public abstract void info(String format, Object... arguments);

    public abstract void info(Marker marker, String msg);

    public abstract void info(Marker marker, String format, Object arg);

    public abstract void info(Marker marker, String format, Object arg1, Object arg2);

    public abstract void info(Marker marker, String format, Throwable t);

    public abstract void info(Marker marker, String format, Object... argArray);

    /**
     * Each level has a check with and without a Marker, and all of them are abstract, so only the
     * subclass decides which levels are on.
     */
    @Override
    public abstract boolean isDebugEnabled();

    public abstract boolean isDebugEnabled(Marker marker);

    @Override
    public abstract boolean isErrorEnabled();

    public abstract boolean isErrorEnabled(Marker marker);

    @Override
    public abstract boolean isInfoEnabled();

    public abstract boolean isInfoEnabled(Marker marker);

    @Override
    public abstract boolean isTraceEnabled();

    public abstract boolean isTraceEnabled(Marker marker);

    @Override
    public abstract boolean isWarnEnabled();

    public abstract boolean isWarnEnabled(Marker marker);

    public abstract void trace(String msg);

    @Override
    public abstract void trace(String format, Object arg);

    @Override
    public abstract void trace(String format, Object arg1, Object arg2);

    public abstract void trace(String format, Throwable t);

    public abstract void trace(String format, Object... arguments);

    public abstract void trace(Marker marker, String msg);

    public abstract void trace(Marker marker, String format, Object arg);

    public abstract void trace(Marker marker, String format, Object arg1, Object arg2);

    public abstract void trace(Marker marker, String format, Throwable t);

    public abstract void trace(Marker marker, String format, Object... argArray);

    public abstract void warn(String msg);

    @Override
    public abstract void warn(String format, Object arg);

    @Override
    public abstract void warn(String format, Object arg1, Object arg2);

    public abstract void warn(String format, Throwable t);

    @Override
    public abstract void warn(String format, Object... arguments);

    public abstract void warn(Marker marker, String msg);

    public abstract void warn(Marker marker, String format, Object arg);

    public abstract void warn(Marker marker, String format, Object arg1, Object arg2);

    public abstract void warn(Marker marker, String format, Throwable t);

    public abstract void warn(Marker marker, String format, Object... argArray);
}
