/*
 * Exercises WSo2ConfigureUpdate.init and two of the updaters it drives against a freshly laid-out
 * installation, then reads the rewritten XML files back through XPath. Each test starts from
 * Installation.layOut, a state file that marks MimenexUDPIS as running, and WSO2_URL set to port
 * 9766. The history file in the state folder records cipher tool runs and service stops and starts
 * in order, so the tests can tell whether init reached the restart. A failing step must leave the
 * later files untouched and skip the restart.
 */
package com.mimenex.edge.setup;

import static com.mimenex.edge.setup.Installation.file;
import static com.mimenex.edge.setup.Installation.layOut;
import static com.mimenex.edge.setup.Installation.text;
import static com.mimenex.edge.setup.Installation.xpath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** WSo2ConfigureUpdate.init(): the security configuration, the six observers, the service restart. */
public class ConfigurationUpdateTest {

    /**
     * The backslashes are kept as written, because file() only prefixes ROOT; on a system with
     * another separator they stay part of the file name.
     */
    private static final File CARBON = file("IdentityServer\\repository\\conf\\carbon.xml");
    private static final File USER_MGT = file("IdentityServer\\repository\\conf\\user-mgt.xml");

    @Before
    public void setUp() throws Exception {
        layOut();
        // WSO2_URL is a shared static, and the https test changes it, so it is reset before every
        // test.
        AbstractUpdateWSO2.WSO2_URL = "http://localhost:9766";
        // MimenexUDPIS is marked as running before init, and the expected history answers this
        // with a stop and then a start.
        Files.write(new File(Installation.STATE, "MimenexUDPIS").toPath(), "running".getBytes());
    }

    /**
     * Lines are appended to this file under STATE as the cipher tool and the services run; an
     * absent file means nothing ran and gives an empty list.
     */
    private List<String> history() throws Exception {
        File history = new File(Installation.STATE, "history");
        return history.exists() ? Files.readAllLines(history.toPath()) : Arrays.<String>asList();
    }

    @Test
    public void updateRewritesTheIdentityServerFilesThenRestartsIt() throws Exception {
        // init writes the security configuration, then runs the observers in turn, then restarts
        // the service; the assertions below follow that order.
        WSo2ConfigureUpdate.init();

        File security = file("Configuration\\SecurityServiceConfiguration.xml");
        assertEquals(Arrays.asList("http://localhost:18015/sso/login/callback"), xpath(security, "//consumerUrl"));
        assertEquals(Arrays.asList("http://localhost:18015/sso/logout/callback"), xpath(security, "//logoutCallbackUrl"));
        assertEquals(Arrays.asList("http://localhost:9766/samlsso"), xpath(security, "//idpUrl"));

        assertEquals("obj=CORP\\admin\npassword=P@ssw0rd\n", text(new File(Installation.STATE, "MimenexUDPIS.config")));
        assertEquals(Arrays.asList("corp\\admin", "password"), xpath(USER_MGT, "//AdminUser/*"));
        assertTrue(text(new File("target/native.properties")).contains("account.domain=CORP"));
        File datasources = file("IdentityServer\\repository\\conf\\datasources\\master-datasources.xml");
        assertEquals(Arrays.asList("jdbc:sqlserver://dbhost\\SQLEXPRESS:1433;databaseName=mimenexMaster;integratedSecurity=true",
                "sa", "password"), xpath(datasources, "//configuration/*"));

        // Port 9766 gives offset 3, so the http base the updater counts from is 9763; the https
        // test checks 9445 against 9443 in the same way.
        assertEquals(Arrays.asList("3"), xpath(CARBON, "//Offset"));
        assertEquals(Arrays.asList("true"), xpath(CARBON, "/Server/EnableHTTPAdminConsole"));
        assertEquals(Arrays.asList("*"), xpath(CARBON, "//Axis2Config/HttpAdminServices"));
        List<String> whiteList = xpath(CARBON, "//WhiteList/Url");
        assertTrue(whiteList.containsAll(Arrays.asList("http://localhost:9766", "http://127.0.0.1:9766",
                "http://localhost:18015", "http://127.0.0.1:18015")));
        assertFalse(whiteList.contains("https://old-host:9443"));

        // The temporary password file is left for the cipher tool, whose run is the first history
        // entry.
        assertEquals("wso2carbon", text(file("IdentityServer\\password-tmp.txt")));
        assertEquals(Arrays.asList("cipher tool target/udp-install/IdentityServer", "stopped MimenexUDPIS",
                "started MimenexUDPIS"), history());
    }

    @Test
    public void aFailingObserverSkipsTheLaterOnesAndTheRestart() throws Exception {
        // Deleting master-datasources.xml makes its observer fail; the offset shows that the
        // earlier steps still ran, while user-mgt.xml keeps its laid-out admin, no service config
        // is written and no stop or start is recorded.
        file("IdentityServer\\repository\\conf\\datasources\\master-datasources.xml").delete();
        WSo2ConfigureUpdate.init();

        assertEquals(Arrays.asList("3"), xpath(CARBON, "//Offset"));
        assertEquals(Arrays.asList("cipher tool target/udp-install/IdentityServer"), history());
        assertEquals(Arrays.asList("admin", "admin"), xpath(USER_MGT, "//AdminUser/*"));
        assertFalse(new File(Installation.STATE, "MimenexUDPIS.config").exists());
    }

    @Test
    public void httpsTakesOutTheHttpAdminConsoleAndCountsTheOffsetFrom9443() throws Exception {
        // The first update uses the http URL from setUp and the second switches to https on the
        // same file, so the assertions show that https removes the console settings the http run
        // added.
        new UpdateWSO2CarbonXMLFile().update(null, null);
        AbstractUpdateWSO2.WSO2_URL = "https://localhost:9445";
        new UpdateWSO2CarbonXMLFile().update(null, null);

        // 9445 minus the https base 9443 gives offset 2.
        assertEquals(Arrays.asList("2"), xpath(CARBON, "//Offset"));
        assertEquals(0, xpath(CARBON, "//EnableHTTPAdminConsole | //HttpAdminServices").size());
        assertTrue(xpath(CARBON, "//WhiteList/Url").contains("https://127.0.0.1:9445"));
    }

    @Test
    public void theSuperAdminIsNamedAfterTheAccountsDomain() throws Exception {
        // For a user given as name@domain, the part before the @ is prefixed with the lower-cased
        // account domain, giving corp\admin.
        Files.write(new File("target/native.properties").toPath(),
                "account.user=admin@corp.example.com\naccount.domain=CORP\naccount.password=p\ncomputer.name=CONSOLE01\n".getBytes());
        new UpdateWSO2UserMgtXMLFile().update(null, null);
        assertEquals(Arrays.asList("corp\\admin"), xpath(USER_MGT, "//UserName"));

        // With the domain set to . no domain prefix is added and the user name is lower-cased,
        // giving admin.
        Files.write(new File("target/native.properties").toPath(),
                "account.user=Admin\naccount.domain=.\naccount.password=p\ncomputer.name=CONSOLE01\n".getBytes());
        new UpdateWSO2UserMgtXMLFile().update(null, null);
        assertEquals(Arrays.asList("admin"), xpath(USER_MGT, "//UserName"));
    }
}
