/*
 * Dagger binding that creates MapService objects and fills their configuration and eventBus
 * fields. attach must run first to resolve both field bindings through the linker by type key;
 * getDependencies reports them as members-injection dependencies, and get builds a new service
 * with the no-arg constructor and then injects it.
 */
package com.branoro.map.service;

import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * com.branoro.map.service.MapService
 */
public final class MapService$$InjectAdapter extends Binding<MapService> implements Provider<MapService>, MembersInjector<MapService> {
    private Binding<RyConfiguration> configuration;
    private Binding<EventBus> eventBus;

    public MapService$$InjectAdapter() {
        // Arguments are the provide key, the members-injection key, the singleton flag (false, so
        // each get builds a new object) and the class being injected.
        super("com.branoro.map.service.MapService", "members/com.branoro.map.service.MapService", false, MapService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Both bindings are requested with MapService as the requesting class and this adapter's
        // class loader.
        configuration = (Binding<RyConfiguration>) linker.requestBinding("com.lannonix.unicorn.storage.interfaces.RyConfiguration", MapService.class, getClass().getClassLoader());
        eventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", MapService.class, getClass().getClassLoader());
    }

    /**
     * Used internally to add bindings/providers for dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members-injection set because they are fields, not constructor
        // arguments; the provider set is left empty.
        injectMembersBindings.add(configuration);
        injectMembersBindings.add(eventBus);
    }

    @Override
    public MapService get() {
        MapService result = new MapService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(MapService object) {
        // Uses the bindings resolved in attach; calling this before attach throws a
        // NullPointerException.
        object.configuration = configuration.get();
        object.eventBus = eventBus.get();
    }

}
