package com.telvelix.vvm.Download.Manager;

/**
 * One download request, typed by the model its result becomes, as a NotifyInfo names it. Nothing
 * in this version makes requests through it, so it declares no members.
 */
public interface UrlRequest<TModel> {
}
