// Stand-in for the framework's SessionContext: the signed-in user's id, organisation, region and admin flag.
package com.ai.abc.core.session;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SessionContext {

    private String userId;
    private String orgId;
    private Long regionId;
    private Boolean isAdmin;
}
