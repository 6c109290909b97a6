/*
 * Stores and queries download requests and their result segments through Hibernate's current
 * session, with each public method running in a Spring transaction set by the class-level
 * annotation. The session factory comes in through the setter and must be set before any call, or
 * the first session lookup throws a NullPointerException. Requests are inserted, loaded and
 * updated by id, while Criteria queries select segments by their owning request's id and requests
 * by status.
 */
package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.DownloadStatus;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@SuppressWarnings({"unchecked","rawtypes"})
public class RequestInfoDAOImpl implements RequestInfoDAO {
	
	 private SessionFactory sessionFactory;

	@Override
	public int insertRequestInfo(RequestInfo requestInfo) {
		// Hibernate's save returns the generated identifier, RequestInfo's Integer id.
		return (Integer) this.sessionFactory.getCurrentSession().save(requestInfo);
	}

	@Override
	public RequestInfo getRequestInfoById(int requestId) {
		// Session.get returns null when no row has this id; it does not throw.
		return this.sessionFactory.getCurrentSession().get(RequestInfo.class, requestId);
	}

	@Override
	public void updateRequestInfo(RequestInfo requestInfo) {
		// Update reattaches a detached entity, and Hibernate throws if the session already holds
		// another instance with the same id.
		this.sessionFactory.getCurrentSession().update(requestInfo);
	}
	
	@Override	
	public List<ResultSegmentInfo> getResultSegmentsByRequestId(int requestId) {
		
		// Filters on the id of each segment's request association. An unknown id gives an empty
		// list.
		return (List<ResultSegmentInfo>) this.sessionFactory.getCurrentSession().createCriteria(ResultSegmentInfo.class)
				.add( Restrictions.eq("request.id", requestId) )
				.list();		
	}
	
	@Override
	public List<ResultSegmentInfo> getPendingResultSegmentsByRequestId(int requestId) {
		
		// Criteria joins both restrictions with AND, so only segments of this request still in
		// PENDING come back.
		return (List<ResultSegmentInfo>) this.sessionFactory.getCurrentSession().createCriteria(ResultSegmentInfo.class)
				.add( Restrictions.eq("request.id", requestId) )
				.add( Restrictions.eq("status", DownloadStatus.Status.PENDING) )
				.list();		
	}

	@Override
	public List<RequestInfo> getRequestsByStatus(DownloadStatus.Status status) {
		return (List<RequestInfo>) this.sessionFactory.getCurrentSession().createCriteria(RequestInfo.class)
				.add(Restrictions.eq("status", status))
				.list();
	}
	
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

}
