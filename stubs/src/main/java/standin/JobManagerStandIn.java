/*
 * Stand-in for a replication server's job-manager service, which runs on other machines and
 * cannot be had here. It publishes IJobManager over SOAP on 127.0.0.1, at the address that
 * ProxyFactory derives, serves the jobs read from an XML file at each call, and accepts only the
 * one login given at its start.
 *
 *     java standin.JobManagerStandIn PORT JOBS_FILE DOMAIN-BACKSLASH-USER PASSWORD
 */
package standin;

import com.doubletake.jobs.contract.jobmanageroperations.IJobManager;
import com.selretec.common.proxy.ProxyFactory;

import java.io.File;

import javax.xml.bind.JAXB;

import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.datacontract.schemas._2004._07.doubletake_jobs.ArrayOfJobInfo;

public class JobManagerStandIn implements IJobManager {

    private final File jobsFile;
    private final String userName;
    private final String password;

    private JobManagerStandIn(File jobsFile, String userName, String password) {
        this.jobsFile = jobsFile;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Other logins get the SOAP fault that the service gives for a token it cannot validate.
     */
    @Override
    public ArrayOfJobInfo getJobs() {
        AuthorizationPolicy login = PhaseInterceptorChain.getCurrentMessage().get(AuthorizationPolicy.class);
        if (login == null || !userName.equalsIgnoreCase(login.getUserName()) || !password.equals(login.getPassword())) {
            throw new SecurityException("An error occurred when verifying security for the message: "
                    + "the security token in the message could not be validated.");
        }
        return JAXB.unmarshal(jobsFile, ArrayOfJobInfo.class);
    }

    public static Server start(int port, File jobsFile, String userName, String password) {
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setServiceClass(IJobManager.class);
        factory.setServiceBean(new JobManagerStandIn(jobsFile, userName, password));
        factory.setAddress("http://127.0.0.1:" + port + ProxyFactory.servicePath(IJobManager.class));
        return factory.create();
    }

    public static void main(String[] args) throws InterruptedException {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("Job-manager stand-in serving " + args[1] + " on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
