// Stand-in for the framework's session: holds the signed-in user's SessionContext.
package com.ai.abc.core.session;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Session {

    private final SessionContext sessionContext;
}
