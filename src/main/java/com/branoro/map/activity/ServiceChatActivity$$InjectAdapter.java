package com.branoro.map.activity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class implementing dependency injection information in order to inject the
 * dependencies of annotated classes.  Instances of this class should not
 * be called directly.
 */
public final class ServiceChatActivity$$InjectAdapter extends Binding<ServiceChatActivity> implements Provider<ServiceChatActivity>, MembersInjector<ServiceChatActivity> {
  private Binding<EventBus> eventBus;
  private Binding<MdBaseActivity> supertype;

  public ServiceChatActivity$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get() builds a new instance.
    super("com.branoro.map.activity.ServiceChatActivity", "members/com.branoro.map.activity.ServiceChatActivity", false, ServiceChatActivity.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    eventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ServiceChatActivity.class, getClass().getClassLoader());
    // Linking the superclass members binding lets MdBaseActivity's own injected fields be filled
    // too.
    supertype = (Binding<MdBaseActivity>) linker.requestBinding("members/com.branoro.map.activity.MdBaseActivity", ServiceChatActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public ServiceChatActivity get() {
    ServiceChatActivity result = new ServiceChatActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of the given instance.
   */
  @Override
  public void injectMembers(ServiceChatActivity object) {
    // The field goes in before the superclass members. An existing activity can be passed to
    // injectMembers, which needs no get().
    object.eventBus = eventBus.get();
    supertype.injectMembers(object);
  }
}
