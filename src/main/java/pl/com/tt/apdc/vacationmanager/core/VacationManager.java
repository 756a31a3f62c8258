/*
 * Starts the plugin only after three separate signals have arrived: Spring's afterPropertiesSet,
 * the platform's onStart, and a PluginEnabledEvent carrying this plugin's key. Each signal is
 * recorded in a synchronized enum set, and the call that completes the set unregisters the event
 * listener and runs launch. launch flushes ActiveObjects, loads any stored configuration into the
 * configuration service, removes vacation documents without an issue, and registers the job
 * runner. The signals may arrive in any order. destroy unregisters the listener, unschedules all
 * jobs and unregisters the job runner.
 */
package pl.com.tt.apdc.vacationmanager.core;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationDataModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationDataService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIntegrityService;

@ExportAsService(LifecycleAware.class)
@Component
public class VacationManager implements LifecycleAware, InitializingBean, DisposableBean {

    private static final Logger LOG = Logger.getLogger(VacationManager.class);

    /**
     * Holds the distinct signals received so far; it is only touched inside the synchronized
     * isLifecycleReady.
     */
    @GuardedBy("this")
    private final Set<LifecycleEvent> lifecycleEvents = EnumSet.noneOf(LifecycleEvent.class);

    /**
     * Only enabled events for this plugin key count; events for any other plugin are ignored.
     */
    private static final String VM_PLUGIN_KEY = "pl.com.tt.apdc.vacation-manager";

    private final ActiveObjects activeObjects;
    private final EventPublisher eventPublisher;
    private final UserVacationJob vacationUserJob;
    private final ConfigurationDataService configurationDataService;
    private final ConfigurationService configurationService;
    private final VacationDocumentIntegrityService vacationDocumentIntegrityService;

    @Autowired
    public VacationManager(
            @ComponentImport ActiveObjects activeObjects, @ComponentImport EventPublisher eventPublisher,
            ConfigurationDataService configurationDataService, ConfigurationService configurationService,
            UserVacationJob vacationUserJob, VacationDocumentIntegrityService vacationDocumentIntegrityService
    ) {

        this.activeObjects = activeObjects;
        this.eventPublisher = eventPublisher;
        this.configurationDataService = configurationDataService;
        this.configurationService = configurationService;
        this.vacationUserJob = vacationUserJob;
        this.vacationDocumentIntegrityService = vacationDocumentIntegrityService;
    }

    /**
     * Registers as event listener and records the properties-set lifecycle event.
     */
    public void afterPropertiesSet() {

        // Registration has to happen here, before the plugin is enabled, or the PLUGIN_ENABLED
        // signal would never reach this object and launch would never run.
        registerAsEventListener();

        onLifecycleEvent(LifecycleEvent.AFTER_PROPERTIES_SET);
    }

    /**
     * Method invoked after vacation manager {@link LifecycleAware#onStart()}.
     */
    @Override
    public void onStart() {
        onLifecycleEvent(LifecycleEvent.LIFECYCLE_AWARE_ON_START);
        // The job runner is registered here on start and again from launch once all signals are
        // in.
        vacationUserJob.registerJobRunner();
    }

    @Override
    public void onStop() {

    }

    /**
     * After the event for plugin has been enabled
     *
     * @param event
     */
    @EventListener
    public void onPluginEnabled(PluginEnabledEvent event) {
        // Plugin enabled events are published for every plugin, so the key is compared before the
        // signal is recorded.
        if (VM_PLUGIN_KEY.equals(event.getPlugin().getKey())) {
            onLifecycleEvent(LifecycleEvent.PLUGIN_ENABLED);
        }
    }

    /**
     * After the event for plugin has been destroyed
     *
     * @throws Exception
     */
    @Override
    public void destroy() throws Exception {
        LOG.info("Destroying VACATION MANAGER FOR JIRA");
        // Listener removal comes first so no further events arrive while jobs are being
        // unscheduled and the runner is removed.
        unregisterEventListener();
        LOG.info("Unscheduling Vacation Manager job.");
        vacationUserJob.unscheduleAllJobs();
        LOG.info("Unregister Vacation Manager Job Runner.");
        vacationUserJob.unregisterJobRunner();
    }

    /**
     * @param event of {@link LifecycleEvent}
     */
    private void onLifecycleEvent(LifecycleEvent event) {
        LOG.info("onLifecycleEvent: " + event);
        if (isLifecycleReady(event)) {
            LOG.info("Got the last lifecycle event... " + "Time to get started!");
            // The listener is removed before launching because no further events are needed.
            // Launch failures are only logged, and since the set is already full, launch is never
            // retried.
            eventPublisher.unregister(this);
            try {
                launch();
            } catch (Exception ex) {
                LOG.error("Unexpected error during launch", ex);
            }
        }
    }

    /**
     * @param enumEvent of {@link LifecycleEvent}.
     * @return true when all lifecycle events have been received
     */
    private synchronized boolean isLifecycleReady(LifecycleEvent enumEvent) {
        // add returns false for a duplicate, so a repeated signal can never trigger launch. For
        // example, AFTER_PROPERTIES_SET, LIFECYCLE_AWARE_ON_START, then PLUGIN_ENABLED give sizes
        // 1, 2 and 3, and only the third call returns true. Any later call returns false, so
        // launch runs at most once.
        return lifecycleEvents.add(enumEvent) && lifecycleEvents.size() == LifecycleEvent.values().length;
    }

    /**
     * Method launch plugin.
     *
     * @throws Exception
     */
    private void launch() throws Exception {
        initActiveObjects();

        // With no stored configuration, the configuration service is left uninitialized and the
        // document cleanup is skipped, but the job runner is still registered.
        ConfigurationDataModel data = configurationDataService.getConfiguration();
        if (data != null) {
            configurationService.init(data);
            configurationService.setConfiguration(true);
            vacationDocumentIntegrityService.removeAllVacationDocumentsWithoutIssue();
        }
        vacationUserJob.registerJobRunner();
    }

    private void initActiveObjects() {
        activeObjects.flushAll();
    }

    private void unregisterJobHandlers() {

    }

    private void registerAsEventListener() {
        eventPublisher.register(this);
        LOG.info("Vacation Manager registered as event listener.");
    }

    private void unregisterEventListener() {
        eventPublisher.unregister(this);
        LOG.info("Vacation Manager unregistered from Event Publisher.");
    }

    /**
     * The number of constants is the readiness threshold, so adding a constant makes launch wait
     * for that signal too.
     */
    enum LifecycleEvent {
        AFTER_PROPERTIES_SET, PLUGIN_ENABLED, LIFECYCLE_AWARE_ON_START
    }
}
