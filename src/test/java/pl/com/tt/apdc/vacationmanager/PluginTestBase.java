package pl.com.tt.apdc.vacationmanager;

import host.PluginHost;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;

/**
 * Boots the plugin through the start, on a fresh in-memory database, for each test.
 */
public abstract class PluginTestBase {

    protected PluginHost host;

    @Before
    public void startHost() throws Exception {
        host = new PluginHost("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
    }

    @After
    public void stopHost() throws Exception {
        host.close();
    }

    protected <T> T get(Class<T> type) {
        return host.getComponent(type);
    }
}
