/*
 * Five named convergence status states, visible only within this package.
 */
package com.orange.authentication.manager;

enum OLUssoConvergenceStatusState
{
    CREATED, MERGED, UNMERGED, DOWNGRADED_to_I, DOWNGRADED_to_M;
}
