-- The forum's tables on MariaDB. Load it into an empty database:
--   mysql -uroot -h127.0.0.1 forum < src/main/resources/forum-schema.sql
-- Status ids: 0 deleted, 1 active, 2 closed (forums).

create table security_user (
    login_id bigint not null primary key,
    user_id varchar(50) not null
);

create table forum_status (
    status_id bigint not null primary key,
    description varchar(254)
);

create table forum_master (
    forum_id bigint not null primary key,
    status_id bigint not null,
    name varchar(254),
    create_time datetime,
    closed_time datetime,
    last_post_id bigint,
    num_topics bigint not null default 0,
    total_topics bigint not null default 0,
    total_threads bigint not null default 0,
    total_posts bigint not null default 0,
    data1 varchar(254),
    data2 varchar(254),
    data3 varchar(254),
    data4 varchar(254)
);

create table forum_topics (
    topic_id bigint not null primary key,
    status_id bigint not null,
    forum_id bigint,
    parent_topic_id bigint,
    topic_name varchar(254),
    topic_text text,
    display_order bigint not null default 0,
    last_post_id bigint,
    num_subtopics bigint not null default 0,
    num_threads bigint not null default 0,
    total_subtopics bigint not null default 0,
    total_threads bigint not null default 0,
    total_posts bigint not null default 0,
    create_time datetime,
    index (forum_id),
    index (parent_topic_id)
);

create table forum_threads (
    thread_id bigint not null primary key,
    status_id bigint not null,
    topic_id bigint,
    subject varchar(254),
    create_time datetime,
    initial_post_id bigint,
    last_post_id bigint,
    num_posts bigint not null default 0,
    index (topic_id)
);

create table forum_posts (
    post_id bigint not null primary key,
    status_id bigint not null,
    thread_id bigint,
    login_id bigint,
    post_time datetime,
    post_text text,
    parent_post_id bigint,
    index (thread_id)
);

create table forum_attachment (
    forum_attach_id bigint not null primary key,
    post_id bigint,
    attachment_name varchar(254),
    url varchar(254),
    index (post_id)
);

create table forum_template (
    template_id bigint not null primary key,
    description varchar(254),
    template_type bigint not null default 0
);

create table forum_template_tpc (
    topic_id bigint not null primary key,
    template_id bigint,
    parent_topic_id bigint,
    topic_name varchar(254),
    topic_text text,
    display_order bigint not null default 0,
    index (template_id),
    index (parent_topic_id)
);

-- the stand-ins in stubs/: the id generator's ids and the search index's word counts
create sequence forum_id_seq start with 1 increment by 1;

create table search_word_count (
    category varchar(100) not null,
    uid bigint not null,
    word varchar(254) not null,
    word_count int not null,
    index (category, word),
    index (uid)
);
