/*
 * Registry entry tying a protobuf service to one of its method descriptors and the optional pool
 * that runs it; makeCodeId derives the numeric dispatch code from method and service options.
 */
package shaded.store.client.com.alibaba.erpc;

import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.Service;

public class EasyServiceMethod {

    private Service service;
    private Descriptors.MethodDescriptor method;
    private EasyThreadPool tp;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Descriptors.MethodDescriptor getMethod() {
        return method;
    }

    public void setMethod(Descriptors.MethodDescriptor method) {
        this.method = method;
    }

    public EasyThreadPool getTp() {
        return tp;
    }

    public void setTp(EasyThreadPool tp) {
        this.tp = tp;
    }

    /**
     * A positive method id is joined with the service id shifted left 16 bits: service id 3 and
     * method id 7 give 3<<16|7 = 196615. A method id of 0 or less yields 0, which sends
     * registration to name-only dispatch.
     */
    public static long makeCodeId(Descriptors.MethodDescriptor method) {
        long methodId = method.getOptions().getExtension(ProtoMsg.localMethodEid);
        if (methodId > 0) {
            long serviceId = method.getService().getOptions().getExtension(ProtoMsg.globalServiceEid);
            return serviceId << 16 | methodId;
        }

        return 0;
    }
}
