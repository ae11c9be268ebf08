/*
 * Marker interface with no methods; ServiceImpl.getDAO casts looked-up beans to it.
 */
package sdp.core.service;

public interface DAO {

}
