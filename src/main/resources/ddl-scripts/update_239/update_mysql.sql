update applicationinfo set prop_value='239' where prop_name='db_layout';
