/*
 * Builds the policy enforcement point from spring/pep.xml, with a system property that lists the
 * denied resources. It then asks about one permitted and one denied observation in a single call
 * and checks the per-resource answers and the refusal message in the returned map.
 */
package eu.bratavex.espas.pep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class AuthenticationPEPTest {

    /** The PEP as wired in pep.xml, with one observation listed as denied in the settings. */
    @Test
    public void deniedObservationIsRefusedOthersPermitted() throws Exception {
        // Set before refresh so that the wiring can resolve it, and cleared in finally so that
        // later tests in the same JVM do not inherit this deny list.
        System.setProperty("pep.denied.resources", "obs-denied, obs-other-denied");
        try (GenericXmlApplicationContext context = new GenericXmlApplicationContext()) {
            context.load("classpath:spring/pep.xml");
            // Registered before refresh so that placeholders in pep.xml resolve against the
            // environment, which includes the system property above.
            context.registerBean(org.springframework.context.support.PropertySourcesPlaceholderConfigurer.class);
            context.refresh();
            PEPResponseMap responses = context.getBean(AuthenticationPEP.class)
                    .isPermitedRequest(Arrays.asList("obs-permitted", "obs-denied"), "user@example.org", "access", null);

            assertTrue(responses.isResourcePermited("obs-permitted"));
            assertFalse(responses.isResourcePermited("obs-denied"));
            assertTrue(responses.policyResponseMsg("obs-denied").contains("denied"));
        } finally {
            System.clearProperty("pep.denied.resources");
        }
    }
}
