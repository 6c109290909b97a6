/*
 * Implements segment storage with Hibernate; class-level @Transactional gives each call the
 * transaction that getCurrentSession needs.
 */
package eu.bratavex.espas.dm.local.impl;

import org.hibernate.SessionFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResultSegmentInfoDAOImpl implements ResultSegmentInfoDAO {
	
	 /**
	  * Has no default, so it must be set through the setter before any call, or each method throws
	  * a NullPointerException.
	  */
	 private SessionFactory sessionFactory;

	@Override
	public void insertResultSegmentInfo(ResultSegmentInfo resultSegmentInfo) {
		this.sessionFactory.getCurrentSession().save(resultSegmentInfo);
	}

	@Override
	public ResultSegmentInfo getResultSegmentInfoById(int resultSegmentId) {
		// Hibernate's get returns null when no row has that id.
		return this.sessionFactory.getCurrentSession().get(ResultSegmentInfo.class, resultSegmentId);
	}

	@Override
	public void updateResultSegmentInfo(ResultSegmentInfo resultSegmentInfo) {
		this.sessionFactory.getCurrentSession().update(resultSegmentInfo);
	}
	
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

}
