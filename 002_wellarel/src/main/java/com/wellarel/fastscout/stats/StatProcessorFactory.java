/*
 * Picks the StatProcessor class once, from the statProcessor system property or
 * AlternateStatProcessor by default, and builds instances through that class's public constructor
 * taking a Document. A class name that cannot be loaded, or a class that is not a StatProcessor,
 * is recorded and replaced by the default. The static default factory is created when this class
 * initialises, so the property is read only at that moment.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.engine2.AlternateStatProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("unchecked")
public class StatProcessorFactory {

    private static final String STAT_PROCESSOR_PROP = "statProcessor";
    private static final Class<AlternateStatProcessor> DEFAULT_STAT_PROCESSOR = AlternateStatProcessor.class;
    private static final String DEFAULT_STAT_PROCESSOR_NAME = DEFAULT_STAT_PROCESSOR.getName();

    private Constructor<? extends StatProcessor> statProcessorConstructor;

    public StatProcessorFactory() {
        String property = System.getProperty(STAT_PROCESSOR_PROP, DEFAULT_STAT_PROCESSOR_NAME);
        Class<?> loaded;
        try {
            loaded = Class.forName(property);
        } catch(Exception e) {
            ErrorCollectionUtil.captureErrorLocalMin(e);
            loaded = DEFAULT_STAT_PROCESSOR;
        }
        Class<? extends StatProcessor> statProcessor;
        // Loading alone does not prove the type, so the class is checked before the unchecked
        // cast.
        if (StatProcessor.class.isAssignableFrom(loaded)) {
            statProcessor = (Class<? extends StatProcessor>) loaded;
        } else {
            ErrorCollectionUtil.captureErrorLocalMin("Invalid " + STAT_PROCESSOR_PROP + ": " + property);
            statProcessor = DEFAULT_STAT_PROCESSOR;
        }
        try {
            // A missing constructor is recorded but, unlike the cases above, does not fall back to
            // the default class.
            statProcessorConstructor = statProcessor.getConstructor(Document.class);
        } catch(NoSuchMethodException e) {
            ErrorCollectionUtil.captureErrorLocalMin("Invalid " + STAT_PROCESSOR_PROP + " (no constructor): " + property);
        }
    }

    public StatProcessor createInstance(Document document) {
        try {
            // Exceptions thrown by the constructor itself arrive wrapped in
            // InvocationTargetException and are rethrown inside a RuntimeException with that as
            // the cause.
            return statProcessorConstructor.newInstance(document);
        } catch(InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Cannot create StatProcessor", e);
        }
    }

    /**
     * Built during class initialisation, so the property must be set before this class is first
     * used.
     */
    private static final StatProcessorFactory defaultFactory = new StatProcessorFactory();

    public static StatProcessor createStatProcessor(Document document) {
        return defaultFactory.createInstance(document);
    }

}
