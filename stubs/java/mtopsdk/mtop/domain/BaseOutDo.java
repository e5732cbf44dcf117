// Stand-in for the MTOP SDK's mtopsdk.mtop.domain.BaseOutDo: the base of an MTOP response object,
// whose subclass hands out the response's payload.
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {
    public abstract Object getData();
}
