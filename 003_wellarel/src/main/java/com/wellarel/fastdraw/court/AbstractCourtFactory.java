package com.wellarel.fastdraw.court;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A court factory creates courts of one sport based on a given court type.
 * 
 */
public abstract class AbstractCourtFactory<T extends Court> implements CourtFactory<T> {

    /**
     * {@inheritDoc}
     * 
     * Implementation : Creates a data input stream and calls the read(DataInputStream)
     * method to read a court. Returns null if reading fails. Note that this method handles
     * closing of the stream.
     */
    public T read(byte[] courtData) {
        // Kept outside the try so the finally block can close the stream; it stays null only if
        // the ByteArrayInputStream constructor itself throws.
        InputStream bais = null;
        try {
            return (T) read(new DataInputStream(bais = new ByteArrayInputStream(courtData)));
        } catch (Exception e) {

            // Any failure while reading, including a cast or format error, is reported to the
            // caller as null rather than thrown.
            return null;
        } finally {
            try {
                bais.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Implementation : Creates an instance of a class
     * CourtPackage.{CourtType}{CourtSuffix} using the court type name and the suffix of this
     * factory. CourtPackage is the package of the court factory.
     */
    public T create(CourtType pitch) {
        try {
            // The class name is built from this factory's package, the enum constant name and the
            // suffix, so each court class must sit in the same package and have a public
            // no-argument constructor. A missing class or failed instantiation yields null.
            return (T) Class.forName(
                    getClass().getPackage().getName() + "." + pitch.name()
                    + getCourtSuffix()).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the suffix for courts provided by this factory. This suffix is appended to each
     * court type name to map the required court class.
     * 
     * @return Suffix used by this factory
     */
    protected abstract String getCourtSuffix();
}
