package com.ztjy.hms.server.facade;

import com.ztjy.authority.constants.SystemTypeEnum;

import java.util.Set;

/**
 * Stand-in for the provider's school user service API, with only the method that DubboTest.main
 * calls.
 */
public interface IRSchoolUserFacade {
    Set<String> getUnauthorizedMenuSet(String userId, SystemTypeEnum systemType);
}
