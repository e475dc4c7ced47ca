/*
 * Applies one paging or sorting command from a request to the list held by Spring's
 * PagedListHolder. setRequest reads the "pageaction" parameter and either moves the current page
 * or changes the sort definition. The page and sort state live in this holder between calls, so
 * later requests act on what earlier ones left.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.beans.support.PagedListHolder;

public class TBCaseListingPageSupport extends PagedListHolder {
	static final long serialVersionUID = 123;
	private static final Logger log = Logger.getLogger(TBCaseListingPageSupport.class);
	private String pageName;
	
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	public TBCaseListingPageSupport(List source){
		super(source);
	}
		
	/**
	 * Does nothing when pageaction is absent; unknown actions change nothing.
	 */
	public void setRequest(HttpServletRequest request) {
		String pageaction = request.getParameter("pageaction");
		MutableSortDefinition sortDefinition;
		if (pageaction == null) {
			return;
		}
		if("sort".equals(pageaction)) {
			// The cast requires the holder's sort definition to be a MutableSortDefinition.
			sortDefinition = (MutableSortDefinition) getSort();
			String sortColumn = request.getParameter("sortcolumn");
			log.info("=====sortColumn=====" + sortColumn);
			if (sortColumn != null) {
				// A first click on a new column sorts it ascending; a repeated click on the same
				// column flips the direction.
				if (!sortDefinition.getProperty().equals(sortColumn)) {
					sortDefinition.setProperty(sortColumn);
					sortDefinition.setAscending(true);					
				} else if (sortDefinition.isAscending()) {
					sortDefinition.setAscending(false);
				} else {
					sortDefinition.setAscending(true);
				}
				resort();
			}		
		}	
		// Find and clear drop the sort property and return to the first page.
		if ("find".equals(pageaction) ||  "clear".equals(pageaction)) {
			sortDefinition = (MutableSortDefinition) getSort();
			sortDefinition.setProperty(null);//clear the sorting
			setPage(0);
		}	
		if("next".equals(pageaction)) {
			nextPage();
		}else if("back".equals(pageaction)) {
			previousPage();
		}else if("first".equals(pageaction)) {
			setPage(0);
		}else if("last".equals(pageaction)) {
			setPage(getPageCount() -1);
		}else if("gotopage".equals(pageaction)) {
			// fromPage is 1-based and clamped: with 5 pages, "3" gives index 2, "9" gives index 4,
			// and "0" or "-2" give index 0. A non-numeric value is logged and the page stays as it
			// was.
			int currentPageIndex = getPage();
			String pagenumber =  request.getParameter("fromPage");
			if (pagenumber != null) {
				int pgno;
				try {
					pgno = new Integer(pagenumber).intValue();
					if(pgno <= getPageCount() && pgno >= 1 ){
						currentPageIndex = pgno -1 ;
					}else if(pgno > getPageCount()) {
						currentPageIndex = getPageCount() -1 ;
					}else {
						currentPageIndex = 0;
					}
					setPage(currentPageIndex);
				}catch(Exception e) {
					log.info("Page number is invalid: " + pagenumber);
				}
			}	

		}					
	}
	/**
	 * Return whether the sort criteria is ascending.
	 */
	public boolean  isAscending() {
		return getSort().isAscending();
	}
}
