create table t_pm_requirapplybill (fid bigint primary key, forgid bigint default 0, fbizorgid bigint default 0, fbilltypeid bigint default 0, fbiztypeid bigint default 0);
create table t_pm_requirapplybillentry (fentryid bigint primary key, fid bigint, foriginorgid bigint default 0, fentrybizorgid bigint default 0, fbalancestatus char(1), freqkind char(1), flinetypeid bigint default 0);
