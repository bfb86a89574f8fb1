/*
 * A base factory that turns serialized bytes or a court type into a court object, leaving the
 * stream parser and class-name suffix to subclasses and returning null whenever building fails.
 */
package com.wellarel.fastdraw.court;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public abstract class AbstractCourtFactory<T extends Court> implements CourtFactory<T> {
    protected abstract String getCourtSuffix();

    @Override
    public T read(byte[] courtData) {
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(courtData);
            return read(new DataInputStream(is));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception e2) {
                // Nothing
            }
        }
    }

    @Override
    public T create(CourtType pitch) {
        try {
            // The class name is the concrete factory's package, the enum constant's name and the
            // suffix, so package p, constant A and suffix S load p.AS.
            return (T) Class.forName(getClass().getPackage().getName() + "." + pitch.name() + getCourtSuffix()).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

}
